/*
 * Bundles a name, points text, an int img and a double cost with a children list that starts empty
 * and can only be filled in place.
 */
package com.Smart.dream.types;

import java.util.ArrayList;
import java.util.List;

public class SubGroup {
	
	public String name;
	public String points;
	public int img;
	public final List<String> children = new ArrayList ();
	public double cost;
    public SubGroup(String name, String points, int img, double cost) {
        this.name = name;
        this.points = points;
        this.img = img;
        this.cost=cost;
    }
}
