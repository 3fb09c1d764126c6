package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * No field carries JsonProperty, so Jackson takes the JSON keys from the underscore accessor
 * names. For example, getBilling_spec binds billing_spec, and isIs_open binds is_open. Renaming an
 * accessor changes the key it reads. Keys absent from the JSON leave false, 0 or null. Unknown
 * keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InferSpec {

	private String specification;
	private String billing_spec;
	private String spec_status;
	private boolean is_open;
	private String source_type;
	private boolean is_free;
	private boolean over_quota;
	/**
	 * Bound as an int, so a JSON value for extend_params must be numeric to parse.
	 */
	private int extend_params;
	/**
	 * @return the specification
	 */
	public String getSpecification() {
		return specification;
	}
	/**
	 * @param specification the specification to set
	 */
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	/**
	 * @return the billing_spec
	 */
	public String getBilling_spec() {
		return billing_spec;
	}
	/**
	 * @param billing_spec the billing_spec to set
	 */
	public void setBilling_spec(String billing_spec) {
		this.billing_spec = billing_spec;
	}
	/**
	 * @return the spec_status
	 */
	public String getSpec_status() {
		return spec_status;
	}
	/**
	 * @param spec_status the spec_status to set
	 */
	public void setSpec_status(String spec_status) {
		this.spec_status = spec_status;
	}
	/**
	 * @return the is_open
	 */
	public boolean isIs_open() {
		return is_open;
	}
	/**
	 * @param is_open the is_open to set
	 */
	public void setIs_open(boolean is_open) {
		this.is_open = is_open;
	}
	/**
	 * @return the source_type
	 */
	public String getSource_type() {
		return source_type;
	}
	/**
	 * @param source_type the source_type to set
	 */
	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}
	/**
	 * @return the is_free
	 */
	public boolean isIs_free() {
		return is_free;
	}
	/**
	 * @param is_free the is_free to set
	 */
	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}
	/**
	 * @return the over_quota
	 */
	public boolean isOver_quota() {
		return over_quota;
	}
	/**
	 * @param over_quota the over_quota to set
	 */
	public void setOver_quota(boolean over_quota) {
		this.over_quota = over_quota;
	}
	/**
	 * @return the extend_params
	 */
	public int getExtend_params() {
		return extend_params;
	}
	/**
	 * @param extend_params the extend_params to set
	 */
	public void setExtend_params(int extend_params) {
		this.extend_params = extend_params;
	}

	
}
