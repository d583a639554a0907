package com.lanronia.talon.core.sqlassist.completion.predictors;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.objectengine.ETCatalogCache;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

/**
 * The state every predictor is given: the content provider, the cursor, the
 * statement and the token there, and the current catalog.
 */
public abstract class BasePredictor implements ICompletionPredictor {

	private IETDBContentProvider provider;
	private int offset;
	private int offsetInStatement;
	private ISQLFragment statement;
	private ISQLFragment fragment;
	private ITokenDescriptor token;
	private String currentCatalog;

	public void setSQLAssistProvider(IETDBContentProvider provider) {
		this.provider = provider;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOffsetInStatement(int offsetInStatement) {
		this.offsetInStatement = offsetInStatement;
	}

	public void setStatement(ISQLFragment statement) {
		this.statement = statement;
	}

	public void setFragment(ISQLFragment fragment) {
		this.fragment = fragment;
	}

	public void setFragmentManager(IFragmentManager fragmentManager) {
		// nothing reads it
	}

	public void setToken(ITokenDescriptor token) {
		this.token = token;
	}

	public void setCurrentCatalog(String catalog) {
		currentCatalog = catalog;
	}

	/** @return the innermost fragment at the cursor, or null. */
	public ISQLFragment getFragment() {
		return fragment;
	}

	/** @return the token at the cursor, or null. */
	public ITokenDescriptor getToken() {
		return token;
	}

	protected int getOffset() {
		return offset;
	}

	protected int getOffsetInStatement() {
		return offsetInStatement;
	}

	protected ISQLFragment getStatement() {
		return statement;
	}

	protected String getCurrentCatalog() {
		return currentCatalog;
	}

	/** @return the document offset of a stream position of the parsed text. */
	protected int toDocumentOffset(int streamPosition) {
		return offset - offsetInStatement + streamPosition;
	}

	protected ETCatalogCache getCatalogCache() {
		return ETCatalogCache.getInstance(provider);
	}

	protected ETModelUtil getModelUtil() {
		return ETModelUtil.getInstance(provider.getDatasource().getServerType(),
				provider.getDatasource().getServerVersionNumber());
	}
}
