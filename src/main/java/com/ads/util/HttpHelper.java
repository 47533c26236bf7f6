package com.ads.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server. Its address is the app's string resource "ads_server_url", looked up by
 * name so that this library needs no class of the app. Replies come on the main thread.
 */
public class HttpHelper
{
	public static final String TAG = "AdCollection:HttpHelper";

	private Activity mActivity;
	private RequestQueue mQueue;

	public HttpHelper(Activity activity)
	{
		mActivity = activity;
		mQueue = Volley.newRequestQueue(activity);
	}

	/**
	 * The server's URL for the action, with the parameters as a URL-encoded query.
	 */
	public String MakeHttpUrl(String action, HashMap<String, String> params)
	{
		int id = mActivity.getResources().getIdentifier("ads_server_url", "string", mActivity.getPackageName());
		Uri.Builder builder = Uri.parse(id == 0 ? "" : mActivity.getString(id)).buildUpon().appendPath(action);
		for (Map.Entry<String, String> param : params.entrySet())
		{
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}

	/**
	 * Answers OnResponse(true, json) for a JSON reply, OnResponse(false, null) for an error or a
	 * reply that is not JSON.
	 */
	public void RequestUrl(final String url, final IAdsListener listener)
	{
		mQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				JSONObject json;
				try
				{
					json = new JSONObject(response);
				}
				catch (JSONException e)
				{
					Log.d(TAG, "not json from " + url);
					listener.OnResponse(false, null);
					return;
				}
				listener.OnResponse(true, json);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d(TAG, "request fail " + url + ":" + error);
				listener.OnResponse(false, null);
			}
		}));
	}
}
