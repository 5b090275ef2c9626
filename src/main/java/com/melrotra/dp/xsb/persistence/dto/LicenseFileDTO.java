package com.melrotra.dp.xsb.persistence.dto;

/**
 * A stored license file, a blob whose type is "License:" followed by the license kind.
 */
public class LicenseFileDTO extends BlobDTO {
}
