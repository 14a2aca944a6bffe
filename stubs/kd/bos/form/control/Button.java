// Stand-in for the platform's button control: the source of a click event.
package kd.bos.form.control;

public class Button extends Control {

    public Button(String key) {
        super(key);
    }
}
