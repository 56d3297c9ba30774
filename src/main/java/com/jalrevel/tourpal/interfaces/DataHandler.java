/*
 * Save and delete callbacks, each receiving untyped data the implementer must cast.
 */
package com.jalrevel.tourpal.interfaces;

public interface DataHandler {

    void saveData(Object data);

    void deleteData(Object data);

}
