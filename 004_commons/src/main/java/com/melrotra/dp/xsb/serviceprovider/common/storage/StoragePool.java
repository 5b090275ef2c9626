package com.melrotra.dp.xsb.serviceprovider.common.storage;

public interface StoragePool {
}
