/*
 * Checks how SourcePosition builds its descriptor, leaving out a negative line or column. It also
 * checks how its static format setter accepts or refuses format names.
 */
package com.velvefen.tf4t.toolkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SourcePositionTest {
    @Test
    public void descriptors() {
        assertEquals("a.c(12,5) : ", new SourcePosition("a.c", 12, 5).getDescriptor());
        assertEquals("a.c(12) : ", new SourcePosition("a.c", 12, -1).getDescriptor());
        assertEquals("a.c : ", new SourcePosition("a.c", -1, -1).getDescriptor());
        // A fresh String shows that the format name is matched by content; a column of 0 is still
        // printed.
        SourcePosition.setFormat(new String("ECLIPSE"));
        assertEquals("a.c(1,0) : ", new SourcePosition(new SourcePosition("a.c", 1, 0)).getDescriptor());
        try {
            SourcePosition.setFormat("GCC");
            fail();
        } catch (IllegalArgumentException e) {
        }
        // The format is static state seen by later tests, so it is set back to VCPP.
        SourcePosition.setFormat(SourcePosition.VCPP);
    }
}
