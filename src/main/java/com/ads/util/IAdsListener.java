/*
 * Callback for an HttpHelper request: completion flag and parsed JSON response.
 */
package com.ads.util;

import org.json.JSONObject;

public interface IAdsListener
{
	public void OnResponse(boolean iscompleted, JSONObject jsonObject);
}
