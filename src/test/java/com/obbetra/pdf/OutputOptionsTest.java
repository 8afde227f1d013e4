package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import org.junit.jupiter.api.Test;

class OutputOptionsTest {

    @Test
    void encryptionAndMetadataSettings() {
        OutputOptions options = new OutputOptions();
        assertNull(options.getEncryption());
        Encryption encryption = new Encryption("user", "owner", EnumSet.of(Permission.PRINT));
        options.setEncryption(encryption);
        encryption.setPermissions("owner2", EnumSet.of(Permission.COPY, Permission.FILL_FORMS));
        encryption.setUserPassword(null);
        Encryption stored = options.getEncryption();
        assertEquals(encryption, stored);
        assertNull(stored.getUserPassword());
        assertEquals("owner2", stored.getOwnerPassword());
        assertEquals(EnumSet.of(Permission.COPY, Permission.FILL_FORMS), stored.getPermissions());

        MetadataSettings metadata = new MetadataSettings();
        metadata.setTitle("Title");
        metadata.setProducer("Producer");
        options.setMetadataSettings(metadata);
        assertEquals("Title", options.getMetadataSettings().getTitle());
        assertNull(options.getMetadataSettings().getAuthor());
        options.setEncryption(null);
        assertNull(options.getEncryption());
    }
}
