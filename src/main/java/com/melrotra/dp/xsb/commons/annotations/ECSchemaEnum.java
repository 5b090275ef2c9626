package com.melrotra.dp.xsb.commons.annotations;

import java.lang.reflect.Field;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Each constant fixes the parent key, whether that parent is an array or an object, and how one
 * field is written into it.
 */
public enum ECSchemaEnum {

	ECSCHEMAPARAMETER {

		@Override
		String getParentPropertyName() {

			// Equals ECSchemaParameter.SCHEMA_FIELDS.
			return "parameters";
		}

		@Override
		boolean isJSONArray() {

			return false;
		}

		@Override
		/**
		 * Puts the parameters of the field into the parent JSONObject under the field name.
		 */
		void processField(Object jsonParent, Field field, int depth) {
			ECSchemaParameter ecSchemaParameterAnnotation = field.getAnnotation(ECSchemaParameter.class);
			ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);

			// Skip fields marked as ignored
			if (ecSchemaParameterAnnotation != null && ecSchemaParameterAnnotation.ignored()) {
				return;
			}
			
			// isJSONArray is false, so the parent must be a JSONObject; entries are keyed by
			// getFieldName, so two fields with the same name leave only the later one.
			JSONObject jsonParentAsJSONObject = (JSONObject)jsonParent;

			/* Basic field */
			jsonParentAsJSONObject.put(getFieldName(field), ECSchemaParameterUtility.createJSONFieldParameters(field,
					ecSchemaParameterAnnotation, ecJsonProperty, depth));
		}
	},

	ECSCHEMAPROPERTY {

		@Override
		String getParentPropertyName() {

			return "objectSchema";
		}

		@Override
		boolean isJSONArray() {

			return false;
		}

		@Override
		/**
		 * Puts the properties of the field into the parent JSONObject under the field name.
		 */
		void processField(Object jsonParent, Field field, int depth) {

			// No ignored check here, so every field visited is written.
			ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);
			ECSchemaProperty ecSchemaAnnotation = field.getAnnotation(ECSchemaProperty.class);
			
			JSONObject jsonParentAsJSONObject = (JSONObject)jsonParent;

			/* Basic field */
			jsonParentAsJSONObject.put(getFieldName(field), ECSchemaPropertyUtility.createJSONFieldProperties(field,
					ecSchemaAnnotation, ecJsonProperty, depth));
		}
	},

	ECSCHEMACONTROLS {

		@Override
		String getParentPropertyName() {

			// Equals ECSchemaControls.SCHEMA_FIELDS, the key addOptions reads.
			return "properties";
		}

		@Override
		boolean isJSONArray() {

			return true;
		}

		@Override
		/**
		 * Adds the controls of the field to the parent JSONArray.
		 */
		void processField(Object jsonParent, Field field, int depth) {
			ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);
			ECSchemaControls ecSchemaAnnotation = field.getAnnotation(ECSchemaControls.class);

			// Skip fields marked as ignored
			if (ecSchemaAnnotation != null && ecSchemaAnnotation.ignored()) {
				return;
			}

			// isJSONArray is true, so the parent must be a JSONArray; controls are appended in
			// visiting order, and duplicate names are kept.
			JSONArray jsonParentAsJSONArray = (JSONArray)jsonParent;

			/* Basic field */
			jsonParentAsJSONArray.add(ECSchemaControlsUtility.createJSONFieldControls(field, ecSchemaAnnotation,
					ecJsonProperty, depth));
		}

	};

	abstract String getParentPropertyName();

	abstract boolean isJSONArray();

	abstract void processField(Object parentJSONObject, Field field, int depth);

	/**
	 * Get the proper name for the current field.
	 * @param field
	 * @return
	 */
	static String getFieldName(Field field) {
		ECJsonProperty ecJsonProperty = field.getAnnotation(ECJsonProperty.class);
		String fieldName = null;
		// Unlike the serializer modifier, view() is not checked; any non-empty name renames the
		// field.
		if (null != ecJsonProperty && !ecJsonProperty.name().isEmpty()) {
			fieldName = ecJsonProperty.name();
		} else {
			fieldName = field.getName();
		}
		return fieldName;
	}

	/**
	 * Return the proper enumerated value.
	 * 
	 * @param name
	 * @return
	 */
	static ECSchemaEnum getSchemaEnum(String name) {
		// Matching ignores case; a null name matches nothing and falls back.
		for (ECSchemaEnum e : ECSchemaEnum.values()) {
			if (e.name().equalsIgnoreCase(name)) {
				return e;
			}
		}

		// If value not found then default to ecschemaproperty
		return ECSCHEMAPROPERTY;
	}
}
