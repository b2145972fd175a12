/*
 * Exception that carries an error flag, code and message as public fields.
 */
package com.netease.nim.demo.News.Bean;

public class DataErrException extends Exception {
    public boolean isErr = false;
    public String errCode;
    public String myMessage;
}
