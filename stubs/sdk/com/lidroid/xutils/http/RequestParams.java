// Stand-in for xUtils 2's RequestParams (not served by any registry): the string and file fields
// of a request body, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, file));
    }

    /** The fields in order; each value is a String (possibly null) or a File. */
    public List<Map.Entry<String, Object>> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }
}
