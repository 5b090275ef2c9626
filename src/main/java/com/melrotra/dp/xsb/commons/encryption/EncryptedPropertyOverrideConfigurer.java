package com.melrotra.dp.xsb.commons.encryption;

import com.melrotra.dp.xsb.commons.ResourceProperties;

import org.springframework.stereotype.Component;

/**
 * Decrypts the passwords of the settings file. An encrypted value carries the AESEncryptor
 * artifacts before its ciphertext: "ENC_SALT:ENC_IV:ENC_PSSWD:ciphertext", each part in Base64.
 * A value of another form is a plain one and is returned as it is.
 */
@Component
public class EncryptedPropertyOverrideConfigurer {

    public String decrypt(String value) {
        String[] parts = value == null ? new String[0] : value.split(":");
        if (parts.length != 4) {
            return value;
        }
        ResourceProperties properties = new ResourceProperties();
        properties.setProperty(AESEncryptor.SALT, parts[0]);
        properties.setProperty(AESEncryptor.IV, parts[1]);
        properties.setProperty(AESEncryptor.PASSPHRASE, parts[2]);
        return AESEncryptor.decrypt(parts[3], properties);
    }
}
