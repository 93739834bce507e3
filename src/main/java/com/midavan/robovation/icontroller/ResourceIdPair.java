package com.midavan.robovation.icontroller;

/**
 * A pair of resource identifiers.
 */
public final class ResourceIdPair {
    /**
     * Fixed resource ids; each must equal the id of the resource it is used for.
     */
    public static final int firstId = 0x7f040001;

    public static final int secondId = 0x7f040002;
}
