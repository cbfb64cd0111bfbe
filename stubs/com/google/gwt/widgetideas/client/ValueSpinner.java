/*
 * Stand-in for the GWT incubator's ValueSpinner (gwt-incubator 2.0.1), whose own source does not
 * translate under GWT 2.12 (its style resources need the incubator's resource generators, built
 * for GWT 2.0). Written from what its callers use: a text box holding a number, with the
 * incubator's Spinner arrows beside it to step the number within its bounds. Styled by the
 * page's CSS ("gwt-ValueSpinner").
 */
package com.google.gwt.widgetideas.client;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ValueSpinner extends HorizontalPanel {

  /**
   * Style resources of the spinner. This stand-in takes its look from the page's CSS, so it
   * reads nothing from them.
   */
  public interface ValueSpinnerResources {
  }

  private final TextBox valueBox = new TextBox();
  private final SpinnerListener spinnerListener = new SpinnerListener() {
    public void onSpinning(long value) {
      valueBox.setText(formatValue(value));
    }
  };
  private final Spinner spinner;

  /**
   * An unbounded spinner with the given arrow images.
   */
  public ValueSpinner(long value, ValueSpinnerResources styles, Spinner.SpinnerResources images) {
    spinner = new Spinner(spinnerListener, value, 0, 0, 1, 99, false, images);
    build(value);
  }

  public ValueSpinner(long value, int min, int max) {
    this(value, min, max, 1, 99);
  }

  /**
   * Holding an arrow down steps faster, from minStep up to maxStep.
   */
  public ValueSpinner(long value, int min, int max, int minStep, int maxStep) {
    spinner = new Spinner(spinnerListener, value, min, max, minStep, maxStep, true);
    build(value);
  }

  private void build(long value) {
    setStyleName("gwt-ValueSpinner");
    setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    valueBox.setText(formatValue(value));
    // A typed value moves the spinner; the spinner puts a value outside its bounds back in them.
    valueBox.addChangeHandler(new ChangeHandler() {
      public void onChange(ChangeEvent event) {
        try {
          spinner.setValue(parseValue(valueBox.getText()), true);
        } catch (NumberFormatException e) {
          valueBox.setText(formatValue(spinner.getValue()));
        }
      }
    });
    VerticalPanel arrows = new VerticalPanel();
    arrows.add(spinner.getIncrementArrow());
    arrows.add(spinner.getDecrementArrow());
    add(valueBox);
    add(arrows);
  }

  public Spinner getSpinner() {
    return spinner;
  }

  /**
   * The listener that writes the spinner's value into the text box.
   */
  public SpinnerListener getSpinnerListener() {
    return spinnerListener;
  }

  public TextBox getTextBox() {
    return valueBox;
  }

  public boolean isEnabled() {
    return spinner.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    spinner.setEnabled(enabled);
    valueBox.setEnabled(enabled);
  }

  protected String formatValue(long value) {
    return String.valueOf(value);
  }

  protected long parseValue(String text) {
    return Long.parseLong(text.trim());
  }
}
