/*
 * Groups draft slides under one timestamp and orders groups by that timestamp.
 */
package com.landaria.slideshow.model;

import java.util.List;

public class SlideGroup implements Comparable<SlideGroup>{
    public List<Draft> slides;
    public long timestamp=0;

    public SlideGroup() {
    }

    // Descending order of the timestamps' decimal text
    @Override
    public int compareTo(SlideGroup o) {
        // The values are compared as text, not as numbers, so 9 sorts ahead of 10 because "9" is
        // greater than "10".
        return String.valueOf(o.timestamp).compareTo(String.valueOf(timestamp));
    }
}
