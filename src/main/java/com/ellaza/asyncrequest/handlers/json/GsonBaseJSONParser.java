/*
 * Keeps the target class and the Gson instance that the Gson-based result handlers deserialize
 * with. The default Gson maps Java field names to lower-case JSON names joined by underscores, so
 * myFieldName reads from my_field_name. The constructor passes the Gson to
 * DebugUtils.assertNotNull before storing it.
 */
package com.ellaza.asyncrequest.handlers.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellaza.asyncrequest.util.DebugUtils;

public class GsonBaseJSONParser<T> {

	protected static Gson createDefaultGson() {
		return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();
	}

	protected final Class<T>    mClazz;
	protected final Gson        mGson;

	protected GsonBaseJSONParser(Class<T> clazz, Gson gson) {
		DebugUtils.assertNotNull(gson);

		this.mClazz = clazz;
		this.mGson = gson;
	}

}
