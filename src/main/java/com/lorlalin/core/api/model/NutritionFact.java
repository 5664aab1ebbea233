/*
 * Models a nutrition entry with decimal, percentage and integer amounts, name, label, type and
 * unit strings, and a nested list of child NutritionFact objects, so entries can form a tree.
 * writeToParcel writes the eight scalar fields in a fixed order and then the child list. The
 * Parcel constructor reads them back in the same order, so each child is rebuilt recursively
 * through CREATOR.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NutritionFact implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    int id;

    @SerializedName("DecimalAmount")
    double deciamalAmount;

    @SerializedName("PercentageAmount")
    int percentageAmount;

    @SerializedName("IntegerAmount")
    int integerAmount;

    @SerializedName("Name")
    String name;

    @SerializedName("Label")
    String label;

    @SerializedName("NutritionTypeName")
    String nutritionTypeName;

    @SerializedName("UnitOfMeasureTypeName")
    String unitOfMeasureTypeName;


    /**
     * Sets only the amount and the label. id, percentageAmount and integerAmount stay 0, the other
     * strings stay null, and nutritionFacts keeps its empty-list initializer.
     */
    public NutritionFact(double deciamalAmount, String label){
        this.deciamalAmount = deciamalAmount;
        this.label = label;
    }

    @SerializedName("NutritionFacts")
    List<NutritionFact> nutritionFacts = new ArrayList<>();


    public NutritionFact(){

    }

    public NutritionFact(Parcel in) {
        id = in.readInt();
        deciamalAmount = in.readDouble();
        percentageAmount = in.readInt();
        integerAmount = in.readInt();
        name = in.readString();
        label = in.readString();
        nutritionTypeName = in.readString();
        unitOfMeasureTypeName = in.readString();

        nutritionFacts = new ArrayList<>();
        // readList appends into the fresh list and resolves each nested NutritionFact, which reads
        // its own children in turn, so the full depth is restored.
        in.readList(nutritionFacts, this.getClass().getClassLoader());
    }

    public int getId() {
        return id;
    }

    public double getDeciamalAmount() {
        return deciamalAmount;
    }

    public int getPercentageAmount() {
        return percentageAmount;
    }

    public int getIntegerAmount() {
        return integerAmount;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getNutritionTypeName() {
        return nutritionTypeName;
    }

    public String getUnitOfMeasureTypeName() {
        return unitOfMeasureTypeName;
    }

    public List<NutritionFact> getNutritionFacts() {
        return nutritionFacts;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(deciamalAmount);
        dest.writeInt(percentageAmount);
        dest.writeInt(integerAmount);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(nutritionTypeName);
        dest.writeString(unitOfMeasureTypeName);
        // Each child goes through writeValue and so through its own writeToParcel, which keeps the
        // nesting depth across the Parcel.
        dest.writeList(nutritionFacts);
    }

    public static final Creator<NutritionFact> CREATOR = new Creator<NutritionFact>() {
        public NutritionFact createFromParcel(Parcel in) {
            return new NutritionFact(in);
        }

        public NutritionFact[] newArray(int size) {
            return new NutritionFact[size];
        }
    };

}
