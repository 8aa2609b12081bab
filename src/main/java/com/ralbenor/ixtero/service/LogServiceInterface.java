package com.ralbenor.ixtero.service;

import android.os.IInterface;

/**
 * 日志服务的调用接口（日志服务未启用）
 */
public interface LogServiceInterface extends IInterface {
}
