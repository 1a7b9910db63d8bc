/*
 * Keeps a private copy of the order map. load replaces the whole contents, the getters each read
 * one key, and getFields turns everything into strings for the form that PayRequests posts. Values
 * are stored as given, so the typed getters getCode and getProductList cast, and they throw
 * ClassCastException when the map holds another type under that key.
 */
package com.meltevia.pay.beans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order of the current payment: the map given to PayManager, each getter reading its key.
 */
public final class OrderBean {

	private final Map<String, Object> params = new HashMap<>();

	/**
	 * Clearing first keeps keys of a previous order out of the next one. The entries are copied,
	 * but the value objects themselves are shared with the caller's map.
	 */
	public void load(Map<String, Object> params) {
		this.params.clear();
		this.params.putAll(params);
	}

	/**
	 * Every field as a string, for the server's form.
	 */
	public Map<String, String> getFields() {
		// Builds a fresh map on each call. A null value stays a null entry, and ServerCall.post
		// leaves it out of the body. The productList value becomes its list text, e.g. [a, b].
		Map<String, String> fields = new HashMap<>();
		for (String key : params.keySet()) {
			fields.put(key, get(key));
		}
		return fields;
	}

	/**
	 * String.valueOf gives the text of any stored type, e.g. Integer 3 becomes "3". A missing key
	 * and a null value both give null.
	 */
	private String get(String key) {
		Object value = params.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public Integer getCode() {
		// A cast, not a conversion. SDKMelteVia stores the channel code as an Integer taken from
		// optInt; a missing key gives null.
		return (Integer) params.get("code");
	}

	/**
	 * Unchecked: the element type is only checked when an element is read as a String.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getProductList() {
		return (List<String>) params.get("productList");
	}

	public String getUrl() {
		return get("url");
	}

	public String getUserId() {
		return get("userId");
	}

	public String getChannelType() {
		return get("channelType");
	}

	public String getCardType() {
		return get("cardType");
	}

	public String getProductId() {
		return get("productId");
	}

	public String getProductName() {
		return get("productName");
	}

	public String getPrice() {
		return get("price");
	}

	public String getCurrency() {
		return get("currency");
	}

	public String getPlayKey() {
		return get("playKey");
	}

	public String getLanguage() {
		return get("language");
	}

	public String getRefId() {
		return get("refId");
	}

	public String getRefSource() {
		return get("refSource");
	}

	public String getPromotionId() {
		return get("promotionId");
	}

	public String getRoleId() {
		return get("roleId");
	}

	/**
	 * Writes straight into the map, so a later getFields call includes the new value. The two
	 * setters and load are the only ways the map changes.
	 */
	public void setRoleId(String roleId) {
		params.put("roleId", roleId);
	}

	public String getLevel() {
		return get("level");
	}

	public void setLevel(String level) {
		params.put("level", level);
	}

	public String getOrderNo() {
		return get("orderNo");
	}

	public String getCardSerial() {
		return get("cardSerial");
	}

	public String getSerialNo() {
		return get("serialNo");
	}
}
