package com.dranodor.ypyt.network.httpmanager;

import com.google.gson.reflect.TypeToken;

/**
 * 用于安装泛型解析的类
 */
class GenericTypeToken extends TypeToken{
	
}
