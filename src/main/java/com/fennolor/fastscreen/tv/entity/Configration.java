/*
 * Holds one configuration property that Gson parses from the server's JSON, with each
 * @SerializedName mapping a snake_case key to a camelCase field.
 */
package com.fennolor.fastscreen.tv.entity;

import com.google.gson.annotations.SerializedName;

public class Configration {
		

		/**
		 * Every field is a String, including the date and is_delete values, so any number, date or
		 * flag has to be parsed by the caller.
		 */
		@SerializedName("properties_id")
		private String propertiesId;
		@SerializedName("properties_values")
		private String propertiesValues;
		@SerializedName("create_by")
		private String createBy;
		@SerializedName("create_dt")
		private String createDt;
		@SerializedName("update_by")
		private String updateBy;
		@SerializedName("update_dt")
		private String updateDt;
		/**
		 * Gson fills fields by reflection, so parsing does not go through the setters, and a key
		 * absent from the JSON leaves its field null.
		 */
		@SerializedName("properties_name")
		private String propertiesName;
		@SerializedName("remark")
		private String remark;
		/**
		 * Kept as the text that was sent; nothing here turns it into a boolean.
		 */
		@SerializedName("is_delete")
		private String isDelete;
		public void setCreateBy(String createBy) {
			this.createBy = createBy;
		}
		public String getCreateBy() {
			return createBy;
		}

		public void setCreateDt(String createDt) {
			this.createDt = createDt;
		}
		public String getCreateDt() {
			return createDt;
		}

		public void setIsDelete(String isDelete) {
			this.isDelete = isDelete;
		}
		public String getIsDelete() {
			return isDelete;
		}

		public void setPropertiesId(String propertiesId) {
			this.propertiesId = propertiesId;
		}
		public String getPropertiesId() {
			return propertiesId;
		}

		public void setPropertiesName(String propertiesName) {
			this.propertiesName = propertiesName;
		}
		public String getPropertiesName() {
			return propertiesName;
		}

		public void setPropertiesValues(String propertiesValues) {
			this.propertiesValues = propertiesValues;
		}
		public String getPropertiesValues() {
			return propertiesValues;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getRemark() {
			return remark;
		}

		public void setUpdateBy(String updateBy) {
			this.updateBy = updateBy;
		}
		public String getUpdateBy() {
			return updateBy;
		}

		public void setUpdateDt(String updateDt) {
			this.updateDt = updateDt;
		}
		public String getUpdateDt() {
			return updateDt;
		}
}
