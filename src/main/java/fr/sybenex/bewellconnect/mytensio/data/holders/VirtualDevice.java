package fr.sybenex.bewellconnect.mytensio.data.holders;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual device of a report; channel starts as an empty list.
 */
public class VirtualDevice {
    private List<Channel> channel = new ArrayList<>();

    public List<Channel> getChannel() {
        return channel;
    }
}
