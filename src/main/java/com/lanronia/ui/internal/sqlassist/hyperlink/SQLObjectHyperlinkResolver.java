package com.lanronia.ui.internal.sqlassist.hyperlink;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.ui.internal.sqlassist.SQLAssistEngine;
import com.lanronia.ui.internal.text.sql.SQLEditorCatalogContextProvider;
import com.idera.sql.facilities.errorparser.ErrorParser;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

/**
 * 
 * This class detects,finds and returns associated Hyperlinks for a given object in the SQL
 * editor.These hyperlinks help the user opening an associated object with the content provider.
 */
public class SQLObjectHyperlinkResolver
{
    private IFragmentManager fragmentManager;
    private IETDBContentProvider contentProvider;

    /**
     * Initializes a new instance of this class for the detection of hyperlink target.
     */
    public SQLObjectHyperlinkResolver(IFragmentManager manager)
    {
        assert (manager != null);
        this.fragmentManager = manager;
    }

    public SQLObjectHyperlinkResolver(IETDBContentProvider contentProvider, IFragmentManager manager)
    {
        assert contentProvider != null;
        this.contentProvider = contentProvider;

        assert (manager != null);
        this.fragmentManager = manager;
    }

    /**
	 * @param offset
	 *            Offset where the hyperlinked is placed 
	 * @param offsetInStm
	 *            Offset relative to hyperlinked  within current statement.
	 * @param catalogProvider
	 *            Catalog context provider passed to the SQL assist engine
	 * @return Hyperlinking Data.
	 */
	public SQLHyperlinkContainer detectHyperlinks(int offset, int offsetInStm, SQLEditorCatalogContextProvider catalogProvider)
	{
		SQLHyperlinkContainer hyperlinkContainer = null;
		if(offset<0)
		{
			return hyperlinkContainer;
		}
		ITokenDescriptor token = resolveToken(offsetInStm);
		if((token==null) ||(!validTokenTypes(token.getTokenType())))
		{
			return hyperlinkContainer;
		}
		SQLAssistEngine engine = new SQLAssistEngine(fragmentManager, contentProvider, offset,
				offsetInStm);
        engine.setCatalogProvider(catalogProvider);
		try
		{
			hyperlinkContainer = new SQLHyperlinkContainer(engine.getHyperlinkResolver());
		}
		catch (NoHyperlinkException e)
		{
			//return null
		}
        catch (SQLAssistException e)
        {
            //return null
        }
		return hyperlinkContainer;
	}

	private boolean validTokenTypes(EnumSQLTypes type)
	{
		if(type == EnumSQLTypes.COLUMN 
				|| type == EnumSQLTypes.SCHEMA
				|| type == EnumSQLTypes.CATALOG 
				|| type == EnumSQLTypes.TABLE
				|| type == EnumSQLTypes.PACKAGE
				|| type == EnumSQLTypes.ROUTINE
				|| type == EnumSQLTypes.OBJECT)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private ITokenDescriptor resolveToken(int offset)
	{
		IStatementContainer container = fragmentManager.getStatementAtStreamPos(offset);
        if(container == null)
        {
            return null;
        }
		ISQLFragment frag = null;
		if (container.getStatement().getType() != EnumFragmentType.UNKNOWN)
			frag = container.getStatement();
		else
			frag = ErrorParser.createModelAndGetFragment(fragmentManager, container);
		// We always should end up with a valid SQL Fragment here
		assert (frag != null);

		ITokenDescriptor token = frag.getTokenAtPos(offset); 
		if (token != null)
		{
			// If WS, check whether WS comes after an identifier(Token)
			if (TokenUtils.isWS(token))
			{
				ITokenDescriptor temTok = token;
				boolean isWSAfterIdentifier = false;
				ISQLFragment parent = temTok.getParentFragment();
				int pos = -1;
				while ((pos = temTok.getStreamPosition()) > 0)
				{
					temTok = parent.getTokenAtPos(pos - 1);
					// No previous token
					if (temTok == null)
						break;
					if (temTok.getTokenClass() == EnumTokenClass.TOKEN)
					{
						isWSAfterIdentifier = true;
						break;
					}
				}
				if (!isWSAfterIdentifier)
				{
					return token;
				}
            }

			// If the token is DOT or WS, go ahead and look for next token
			while (isDotOrWs(token))
			{
				token = frag.getTokenAtPos(token.getStreamPosition() + token.getLength());
			}
		}
		return token;
	}
	
	private static boolean isDotOrWs(ITokenDescriptor token)
	{
		// 39 is the DOT token type
		if (token != null && ((token.getType() == 39) || TokenUtils.isWS(token)))
		{
			return true;
		}
		return false;
	}
}
