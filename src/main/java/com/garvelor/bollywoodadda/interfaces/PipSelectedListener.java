/*
 * Receives the index of a tapped row in the adapter's list.
 */
package com.garvelor.bollywoodadda.interfaces;

public interface PipSelectedListener {
    void onPipSelected(int position);
}
