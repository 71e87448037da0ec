/*
 * Converts a BitSet to and from Kryo's stream as a bit count followed by one boolean per bit, and
 * also provides a deep copy.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.BitSet;

// Stores a BitSet as its length followed by one boolean per bit.
public class BitSetSerializer extends Serializer<BitSet> {

    @Override
    public BitSet copy(Kryo kryo, BitSet original) {
        BitSet copy = new BitSet();
        // length() is the index of the highest set bit plus one, so trailing clear bits are
        // dropped; an empty set gives 0 and an empty copy.
        int length = original.length();
        for (int i = 0; i < length; i++) {
            copy.set(i, original.get(i));
        }
        return copy;
    }

    @Override
    public void write(Kryo kryo, Output output, BitSet original) {
        int length = original.length();

        // The count is written as a variable-length int tuned for non-negative values; for bits
        // {0, 2} this writes 3, then true, false, true.
        output.writeInt(length, true);
        for (int i = 0; i < length; i++) {
            output.writeBoolean(original.get(i));
        }
    }

    @Override
    public BitSet read(Kryo kryo, Input input, Class<BitSet> type) {
        int length = input.readInt(true);
        // The bit count is passed only as a capacity hint, and each bit is then set from the
        // stream in order.
        BitSet set = new BitSet(length);
        for (int i = 0; i < length; i++) {
            set.set(i, input.readBoolean());
        }
        return set;
    }
}
