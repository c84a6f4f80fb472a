// Stand-in for the Facebook SDK's com.facebook.model.GraphObject: the properties of an answer.
package com.facebook.model;

public interface GraphObject {

	Object getProperty(String name);
}
