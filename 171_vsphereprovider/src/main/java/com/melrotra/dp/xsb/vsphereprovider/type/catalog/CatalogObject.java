package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

public class CatalogObject {
}
