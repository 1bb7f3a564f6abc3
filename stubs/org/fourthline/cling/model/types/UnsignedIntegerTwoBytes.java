// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

import org.jupnp.model.types.UnsignedVariableInteger;

/** The UPnP ui2 value, on jUPnP's unsigned integer. */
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
