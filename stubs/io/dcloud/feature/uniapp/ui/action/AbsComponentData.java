// Stand-in for the uni-app SDK's AbsComponentData: the page's data for a component, as its constructor takes it.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
