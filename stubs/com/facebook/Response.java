// Stand-in for the Facebook SDK's com.facebook.Response: the answer to a Request, either a graph
// object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final Object error;

	Response(GraphObject graphObject, Object error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public Object getError() {
		return error;
	}
}
