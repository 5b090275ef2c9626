package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

/**
 * One instance per lister or concurrent job, obtained from ProviderFactory.
 */
public interface NetAppDataProvider {
    /* Get an enumerator for the contents of the supplied directory */
    public DirectoryEnumerator getDirectoryEnumerator(DirectoryContext dirContext) throws Exception;

    /* Close the dataprovider instance */
    public void close() throws Exception;
}
