/*
 * Single-method callback through which VollyServices returns each request's VolleyResponse.
 */
package com.garlarex.sihapps.api;

import com.garlarex.sihapps.models.VolleyResponse;

public interface IVolleyCallback
{
	void volleyResponse(VolleyResponse volleyResp);

}
