package com.huawei.us.kms.api.model.workingkey.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * The server's cipher body is read through the Lombok builder, inherited key id and alias included.
 */
class CipherContentDtoTest {

    @Test
    void jsonRoundTripThroughBuilder() throws Exception {
        CipherContentDto dto = CipherContentDto.builder().id("key-id").alias("test_key").version(2).algIndex(1)
            .iv("AAECAwQFBgcICQoLDA0ODw==").cipherContent("q83vEjRWeJA=").build();
        ObjectMapper mapper = new ObjectMapper();
        // Serialize, then read back. The objects are equal only if every field, the inherited id
        // and alias included, survives both ways.
        assertEquals(dto, mapper.readValue(mapper.writeValueAsString(dto), CipherContentDto.class));
    }
}
