package org.fourthline.cling.model.types;

import org.jupnp.model.types.UnsignedVariableInteger;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the UPnP ui2 value, on jUPnP's unsigned integer. */
public final class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {

    public UnsignedIntegerTwoBytes(long value) throws NumberFormatException {
        super(value);
    }

    public UnsignedIntegerTwoBytes(String s) throws NumberFormatException {
        super(s);
    }

    @Override
    public Bits getBits() {
        return Bits.SIXTEEN;
    }
}
