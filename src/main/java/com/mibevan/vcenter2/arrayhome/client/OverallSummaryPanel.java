/*
 * Shows either a status message for an array or a splash screen when no array is given. A title
 * label sits docked at the top, 25 pixels high, with an HTML area centered below it. display picks
 * the title, style name and HTML body from the array's status. For a null argument it builds an
 * image tag from the mediator's image path plus the plugin title. Event handling and hiding are
 * no-ops.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.common.events.ModelEvent;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

import java.util.List;

/**
 * shows general information about the array, used when an array is not
 * available
 */
public class OverallSummaryPanel extends DockPanel implements ContextPanel
{
	Label							titleLabel		= new Label();
	/**
	 * HTML rather than Label so the splash branch can embed an img tag and line break.
	 */
	HTML							displayLabel	= new HTML();

	public OverallSummaryPanel()
	{
		titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		titleLabel.setHeight("25px");
		titleLabel.setStyleName("vCenter-title-label");
		setSpacing(0);
		add(titleLabel, DockPanel.NORTH);
		setCellHeight(titleLabel,"25px");
		add(displayLabel, DockPanel.CENTER);
		setCellVerticalAlignment(displayLabel, HasVerticalAlignment.ALIGN_MIDDLE);
	}

	/**
	 * shows the status text of the array, or the splash page when no array
	 * is selected
	 */
	public void display(ArrayInfo info)
	{
		String style;
		String displayText = "";
		String titleText = "";
		// Branded strings provide the product's terms for storage array and plugin title.
		final VCenterBrandedStrings resource = GWT
				.create(VCenterBrandedStrings.class);

		// A non-null array gets its name as title and a status message; null means no array is
		// selected.
		if (info != null)
		{
			style = "summarypanel-label";
			titleText = info.getName();

			switch (info.getStatus())
			{
				case notsupported:
					displayText = "This " + resource.storageArray()
							+ " is not supported";
					break;

				case offline:
					displayText = "Unable to communicate with this "
							+ resource.storageArray();
					break;

				// Any status other than notsupported or offline leaves the body empty, while the
				// title still shows the array name.
				default:
					displayText = "";
			}
		}
		else
		{
			// The splash style differs from the status style, and the title stays empty in this
			// branch.
			style = "lsi-splashpage-title";
			// splash page for vCenter 
			
			String img = ArrayHomeUIMediator.getInstance().getImagePathFor("splash.jpg");
			
			// The image path comes from the mediator, and ABSMIDDLE aligns the image with the
			// following text before the title on the next line.
			displayText = "<img src=\""+img+"\"  ALIGN=ABSMIDDLE /> <br> "+resource.pluginTitle();
		}

		titleLabel.setText(titleText);
		// setStylePrimaryName replaces the previous primary style, so switching between splash and
		// status does not accumulate class names.
		displayLabel.setStylePrimaryName(style);
		displayLabel.setWordWrap(true);
		displayLabel.setHTML(displayText);
	}

	public void handleEvents(String id, List<ModelEvent> event)
	{
		//don't do anything

	}

	public void hide()
	{
		// Do nothing
	}
}
