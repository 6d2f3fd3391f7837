/*
 * Event that carries one PrebookList, set by its constructor.
 */
package com.velrevik.modal;

public class ListSearchEvent {

    private PrebookList objPrebookList;

    public ListSearchEvent(PrebookList pPrebookList) {

        objPrebookList = pPrebookList;

    }

}
