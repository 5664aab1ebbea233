/*
 * Holds a customer's allergy preferences as an id plus a list of CustomerFact entries, which Gson
 * reads from JSON and which are parcelled as an int followed by a typed list. copyPreferences lets
 * callers edit a detached list without touching the profile's own.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomerAllergyProfile implements Parcelable {
    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("Preferences")
    List<CustomerFact> preferences = new ArrayList<CustomerFact>();

    public CustomerAllergyProfile() {

    }

    public CustomerAllergyProfile(Parcel in) {
        id = in.readInt();
        preferences = new ArrayList<>();
        in.readTypedList(preferences, CustomerFact.CREATOR);
    }

    public List<CustomerFact> getPreferences() {
        return preferences;
    }

    /**
     * Builds new CustomerFact objects that copy name, value and id, so changing a copied entry
     * leaves this profile's facts as they were.
     */
    public List<CustomerFact> copyPreferences() {
        List<CustomerFact> prefs = new ArrayList<CustomerFact>(preferences.size());
        for (CustomerFact customerFact : preferences) {
            CustomerFact fact = new CustomerFact();
            fact.name = customerFact.name;
            fact.value = customerFact.value;
            fact.id = customerFact.id;
            prefs.add(fact);
        }
        return prefs;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * here.
     */
    public void setPreferences(List<CustomerFact> pref) {
        preferences = pref;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeTypedList(preferences);
    }

    public static final Parcelable.Creator<CustomerAllergyProfile> CREATOR = new Parcelable.Creator<CustomerAllergyProfile>() {

        @Override
        public CustomerAllergyProfile createFromParcel(Parcel in) {
            return new CustomerAllergyProfile(in);
        }

        @Override
        public CustomerAllergyProfile[] newArray(int size) {
            return new CustomerAllergyProfile[size];
        }
    };
}
