/*
 * A single-method callback, so it can be written as a lambda.
 */
package com.dranodor.ypyt.utils;

import java.util.List;

/** Hears the paths of resources once they are ready to upload. */
public interface UploadResourceListener {

    void processResult(List<String> lstPath);
}
