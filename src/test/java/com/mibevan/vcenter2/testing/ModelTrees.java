package com.mibevan.vcenter2.testing;

import java.util.ArrayList;
import java.util.List;

import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;

/** The ESX host page's model trees as text. */
public final class ModelTrees {

    private ModelTrees() {
    }

    /** "name[child,child]" down the tree. */
    public static String tree(AModelElement e) {
        List<String> children = new ArrayList<>();
        for (AModelElement child : e.getChildren()) {
            children.add(tree(child));
        }
        return e.getUniqueName() + (children.isEmpty() ? "" : children.toString().replace(" ", ""));
    }
}
