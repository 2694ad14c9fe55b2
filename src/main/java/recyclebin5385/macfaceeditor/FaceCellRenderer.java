/*
 * Renders one table cell by storing the cell's ImageElementListModel and painting it over the
 * whole panel, then drawing a small corner triangle when that model is marked as the title
 * pattern. getTableCellRendererComponent only records the value and picks colours; the actual
 * drawing happens later, when the table calls paint on the returned panel. The same panel instance
 * is returned for every cell, so it is reconfigured before each paint.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FaceCellRenderer extends JPanel implements TableCellRenderer
{
	private ImageElementListModel m_model;
	private Color m_titlePatternFlagColor = Color.green;
	private int m_flagSize = 8;

	public Color getTitlePatternFlagColor()
	{
		return m_titlePatternFlagColor;
	}
	public void setTitlePatternFlagColor(Color titlePatternFlagColor)
	{
		m_titlePatternFlagColor = titlePatternFlagColor;
	}

	public int getFlagSize()
	{
		return m_flagSize;
	}
	public void setFlagSize(int flagSize)
	{
		m_flagSize = flagSize;
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cast throws ClassCastException for any other value type; a null value leaves m_model
		// null, so paint draws only the background.
		m_model = (ImageElementListModel)value;
		// The background is the selection colour when selected, the highlight colour when focused
		// but not selected, and the plain control colour otherwise.
		setBackground(isSelected ? SystemColor.textHighlight : (hasFocus ? SystemColor.controlHighlight : SystemColor.control));
		setForeground(isSelected ?
				SystemColor.textHighlightText :
				SystemColor.controlText);
		return this;
	}
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if(m_model == null)
		{
			return;
		}
		m_model.paint(g, 0, 0, getWidth(), getHeight());
		// A flag size of zero or below turns the corner marker off.
		if(m_model.isTitlePattern() && m_flagSize > 0)
		{
			Polygon polygon = new Polygon();
			// The triangle sits in the top-right corner: for width 100 and size 8 the points are
			// (100,0), (100,8) and (92,0).
			polygon.addPoint(getWidth(), 0);
			polygon.addPoint(getWidth(), m_flagSize);
			polygon.addPoint(getWidth() - m_flagSize, 0);
			g.setColor(m_titlePatternFlagColor);
			g.fillPolygon(polygon);
		}
	}
}
