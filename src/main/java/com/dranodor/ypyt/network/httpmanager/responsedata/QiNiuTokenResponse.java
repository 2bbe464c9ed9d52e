/*
 * Response carrying an upload token beside the BaseResult fields, with its own success test on
 * code.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

import java.io.Serializable;

public class QiNiuTokenResponse extends BaseResult implements Serializable{
    public QiNiuTokenResponse(int code, String action, String uploadToken) {
    }

    public QiNiuTokenResponse(String value) {
    }

    private String uploadToken;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    @Override
    public boolean isResultSuccess() {
        // Integer division keeps only the thousands digit, so codes 2000 to 2999 count as success.
        // Code 200 gives 0 and -2500 gives -2, and both count as failures.
        return code/1000 == 2;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }


    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public QiNiuTokenResponse() {
    }
}
