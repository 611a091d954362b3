// Stand-in for Material ScrollBar (com.turingtechnologies.materialscrollbar), written from the
// app's calls: an adapter that names each row by a character for the scroll bar's indicator.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
