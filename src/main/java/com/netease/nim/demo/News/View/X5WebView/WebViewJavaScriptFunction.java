package com.netease.nim.demo.News.View.X5WebView;

/**
 * WebView来调用JAVA方法
 */
public interface WebViewJavaScriptFunction {

	/**
	 * @param methodName 添加一个js调用的参数
	 */
	void onJsFunctionCalled(String methodName);

}
