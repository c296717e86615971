package com.dralatix.core.networking.retrofit;

import java.util.List;

/**
 * The body of a JSON-RPC call: {"method", "id", "params"}.
 */
public class QPJsonRequestBody {
	public String method;
	public String id;
	public List<Object> params;
}
