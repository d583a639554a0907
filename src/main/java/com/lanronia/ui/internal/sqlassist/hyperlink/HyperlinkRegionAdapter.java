package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkRegion;

import org.eclipse.jface.text.IRegion;

/**
 * Adapts the HyperlinkRegion class to the IRegion interface.
 */
public class HyperlinkRegionAdapter implements IRegion
{
	private final HyperlinkRegion hyperlinkRegion;

	/* INITIALIZATION */
	/**
	 * C'tor
	 * 
	 * @param hyperlinkRegion
	 *            The HyperlinkRegion implementation that is
	 *            being adapted to work with the IRegion interface
	 */
	public HyperlinkRegionAdapter(final HyperlinkRegion hyperlinkRegion)
	{
		if (hyperlinkRegion == null)
		{
			throw new IllegalArgumentException();
		}

		this.hyperlinkRegion = hyperlinkRegion;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IRegion#getLength()
	 */
	@Override
	public int getLength()
	{
		return hyperlinkRegion.getLength();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IRegion#getOffset()
	 */
	@Override
	public int getOffset()
	{
		return hyperlinkRegion.getOffset();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof IRegion)
		{
			IRegion r = (IRegion) o;
			if (r.getOffset() != hyperlinkRegion.getOffset()
					|| r.getLength() != hyperlinkRegion.getLength())
				return false;
			else
				return true;
		}
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return hyperlinkRegion.getOffset() << 24 | hyperlinkRegion.getLength() << 16;
	}

}
