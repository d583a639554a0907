package com.lanronia.ui.internal.sqlassist;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.Messages;
import com.lanronia.talon.core.sqlassist.completion.predictors.BasePredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.ICompletionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistRuntimeException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkResolverFactory;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.IETContentProvider;
import com.idera.sql.facilities.errorparser.ErrorParser;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLErrorCommand;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;

/**
 * The content assistance engine
 */
public class SQLAssistEngine {
	
	/**
	 * Logger
	 */
	private static Log log = ETLogFactory.getLog(
                                  SQLEditorCorePlugin.getDefault(),
                                  SQLAssistEngine.class
                              );
	
	/** The fragment manager */
	private IFragmentManager fFragmentManager;
	
	/** The content provider */
	private IETContentProvider fProvider;

	/** The content provider cast as a DB content provider */
	private IETDBContentProvider fDbProvider;

	/** The catalog provider */
	private ISQLCatalogContextProvider fCatalogProvider;
	
	/* The current predictor instance */
	private ICompletionPredictor predictor;

	/** The current cursor position in the document */
	private int fOffset;

	/** The relative position of the cursor in the current statement */
	private int fOffsetInStmt;

	
	/**
	 * Trace find utilities
	 */
	private final static class TraceUtils {
		private static String tokenToString(ITokenDescriptor token) {
			if (token == null)
				return "Token [NULL]";
	
			int start = token.getStreamPosition();
			int end = start + token.getLength();
	
			String msg = MessageFormat.format("Token [{0}] '{'Start: {1} End: {2}'}'", // $NON-NLS-1$
					token.getValue(),
					new Integer(start),
					new Integer(end));
	
			return msg;
		}
	
	
		private static String fragToString(ISQLFragment fragment) {
			if (fragment == null)
				return "Fragment [NULL]";
	
			int sqlStart = fragment.getSQLStart();
			int sqlEnd = sqlStart + fragment.getSQLLength();
			int fragStart = fragment.getStart();
			int fragEnd = fragStart + fragment.getLength();
	
			String clazzName = fragment.getClass().getName();
			int lastIndexOfDot = clazzName.lastIndexOf(".");
			if (lastIndexOfDot >= 0) {
				clazzName = clazzName.substring(lastIndexOfDot + 1, clazzName.length());
			}
	
			String msg = MessageFormat.format("Fragment [{0}] - {1} '{'SQL Start: {2} SQL End: {3} Frag Start: {4} Frag End: {5}'}'", // $NON-NLS-1$
					fragment.getSQL(),
					clazzName,
					new Integer(sqlStart),
					new Integer(sqlEnd),
					new Integer(fragStart),
					new Integer(fragEnd));
	
			return msg;
		}
	
		private static String commandToString(ISQLFragment fragment) {
			int sqlStart = fragment.getSQLStart();
			int sqlEnd = sqlStart + fragment.getSQLLength();
			int fragStart = fragment.getStart();
			int fragEnd = fragStart + fragment.getLength();
	
			String clazzName = fragment.getClass().getName();
			int lastIndexOfDot = clazzName.lastIndexOf(".");
			if (lastIndexOfDot >= 0) {
				clazzName = clazzName.substring(lastIndexOfDot + 1, clazzName.length());
			}
	
			String msg = MessageFormat.format("Command: {1} '{'SQL Start: {2} SQL End: {3} Frag Start: {4} Frag End: {5}'}'", // $NON-NLS-4$
					fragment.getSQL(),
					clazzName,
					new Integer(sqlStart),
					new Integer(sqlEnd),
					new Integer(fragStart),
					new Integer(fragEnd));
	
			return msg;
		}
	}



	/**
	 * Constructor of the class
	 * @param fragmentManager The fragment manager
	 * @param provider The SQL assist content provider
	 * @param offset The current cursor position
	 * @param offsetInStmt The relative cursor position in the command
	 */
	public SQLAssistEngine(final IFragmentManager fragmentManager, IETContentProvider provider,
			final int offset,
			final int offsetInStmt) {
		
		Assert.isNotNull(fragmentManager);
		
		fFragmentManager = fragmentManager;
		fProvider = provider;
		fDbProvider = fProvider instanceof IETDBContentProvider ? (IETDBContentProvider)fProvider : null;
		fOffset = offset;
		fOffsetInStmt = offsetInStmt;
	}
	
	
	/**
	 * Sets the current cursor position.
	 * @param offset
	 */
	public void setOffset(int offset) {
		fOffset = offset;
	}
	
	public void setOffsetWithinStatement(int offset) {
		fOffsetInStmt = offset;
	}
	
	
	/**
	 * @return Valid completions' list
	 * @throws SQLAssistException
	 */
	public Collection<IETCompletionElement> getCompletions() throws SQLAssistException {
        EnumServerType type = fDbProvider.getDatasource().getServerType();
		
		// JDBC does not use sqlassist but still uses this code...  An exception
		// is thrown so no completion proposals are shown.
	    if (type == EnumServerType.JDBC) {
			throw new NoCompletionsAvailableException();
		}
		
		predictor = getPredictor();
		Collection<IETCompletionElement> expectedCompletions = predictor.getCompletions();
		
		if(expectedCompletions == null || expectedCompletions.isEmpty()) {
			throw new NoCompletionsAvailableException();
		}
		
		return expectedCompletions;
	}


	/**
	 * Returns the hyperlink resolver for the current position.
	 * @return The resolver.  Null will be returned if a hyperlink
	 * is not supported for the current position.
	 * @throws SQLAssistException 
	 * 
	 */
	public IHyperlinkResolver getHyperlinkResolver() throws SQLAssistException {
		IHyperlinkBuilder hyperlink = getHyperlinkBuilder();
		return hyperlink == null ? null : hyperlink.getHyperlinkResolver();
	}


	/**
	 * Return the IHyperlinkBuilder which provides the resolver.
	 * @return The IHyperlinkBuilder object.  Null will be returned if a hyperlink
	 * is not supported for the current position.
	 * @throws SQLAssistException When a hyperlink is supported but the provider
	 * does not support the current block of SQL
	 */
	private IHyperlinkBuilder getHyperlinkBuilder() throws SQLAssistException{
		
		// No provider/server means it isn't a follow-able hyperlink
		if (fDbProvider == null || 
				fDbProvider.getDatasource() == null ||fDbProvider.getDatasource().getServerType() == null)
			return null;
				
		EnumServerType type = fDbProvider.getDatasource().getServerType();
		
		// JDBC does not use dibs but still uses this code...  An exception
		// is thrown so nothing is created and no hyperlinks "should" be shown
	    if (type == EnumServerType.JDBC) {
			throw new NoCompletionsAvailableException();
		}
	    
		ISQLFragment statement = getStatement();
		if (statement == null || fDbProvider == null)
			throw new SQLAssistException();
		
		ITokenDescriptor token = statement.getTokenAtPos(fOffsetInStmt);
		if (token == null)
			throw new NoHyperlinkException();
		
		ISQLFragment leafStatement = token.getParentFragment();
		
		IHyperlinkBuilder hyperlinkBuilder = HyperlinkResolverFactory.getFactory().createHyperlinkBuilder(leafStatement.getType());
		Assert.isNotNull(hyperlinkBuilder);

		hyperlinkBuilder.setSQLAssistProvider(fDbProvider);
		hyperlinkBuilder.setOffset(fOffset);
		hyperlinkBuilder.setOffsetInStatement(fOffsetInStmt);
		hyperlinkBuilder.setStatement(statement);
		hyperlinkBuilder.setFragment(leafStatement);
		hyperlinkBuilder.setFragmentManager(fFragmentManager);
		hyperlinkBuilder.setToken(token);
		hyperlinkBuilder.setCurrentCatalog(fCatalogProvider.getCatalogForOffset(fOffset));

		return hyperlinkBuilder;
	}

	  
    
  	/**
     * This methods returns the offset of the separator character of its
     * current place.
     * @return the offset of the character
     */
  	public int getSeparatorOffset() throws SQLAssistException {
  		ISQLFragment fragment;
		try {
			fragment = getStatement();
		} catch (SQLAssistException e) {
			if (canCreatePredictorForEmptyContainer(e)) {
				return fOffset;
			} else {
				throw e;
			}
		}
		ITokenDescriptor token = getTokenAtCursorPosition(fragment);
		
  		int statementOffset = fOffset - fOffsetInStmt;
  		int separatorOffset = statementOffset + token.getStreamPosition();
  		
  		if(TokenUtils.isDelimiter(token) || token.getType() == 39) {
  			separatorOffset += token.getLength();
  		}
  		
  		return separatorOffset;
  	}
  	
  	
  	/**
  	 * Creates and initializes the predictor for the current cursor position.
  	 * @return Initialized predictor instance
  	 * @throws SQLAssistException
  	 */
  	private ICompletionPredictor getPredictor() throws SQLAssistException {
  		ISQLFragment fragment;
  		try {
			fragment = getStatement();
		} catch (SQLAssistException e) {
			if (canCreatePredictorForEmptyContainer(e)) {
				ICompletionPredictor predictor = PredictorFactory.getFactory().createPredictor(EnumFragmentType.EXECUTENOKEYWORD);
				predictor.setSQLAssistProvider(fDbProvider);
				predictor.setOffset(fOffset);
				predictor.setFragmentManager(fFragmentManager);
				predictor.setCurrentCatalog(fCatalogProvider.getCatalogForOffset(fOffset));
		  		return predictor;
			} else {
				throw e;
			}
		}
  		ITokenDescriptor token = getTokenAtCursorPosition(fragment);
  		ISQLFragment sqlStatement = getSQLStatement(token);
  		
  		if(sqlStatement == null) {
  			throw new SQLAssistException();
  		}
  		
  		ISQLFragment leafStatement = getLeafStatement(sqlStatement);
		ICompletionPredictor predictor = PredictorFactory.getFactory().createPredictor(leafStatement.getType());
  		Assert.isNotNull(predictor);

  		predictor.setSQLAssistProvider(fDbProvider);
		predictor.setOffset(fOffset);
		predictor.setOffsetInStatement(fOffsetInStmt);
		predictor.setStatement(sqlStatement);
		predictor.setFragment(leafStatement);
		predictor.setFragmentManager(fFragmentManager);
		predictor.setToken(token);
		predictor.setCurrentCatalog(fCatalogProvider.getCatalogForOffset(fOffset));
  		return predictor;
	}
  	
  	
  	/**
  	 * Determines if we can create a predictor instance, despite the fact
  	 * there is no command in the container.</BR>
  	 * At the moment, for Sybase and MSSQL, if we remove the batch separator which
  	 * follows a procedural statement, the new container does not include
  	 * a command per se.
  	 * 
  	 * @param e
  	 * @return true if a predictor instance can be created
  	 */
  	private boolean canCreatePredictorForEmptyContainer(SQLAssistException e) {
  		EnumServerType serverType = null;
  		
  		if(fProvider != null) {
  			serverType = fProvider.getDatasource().getServerType();
  		}
  		
  		if(Messages.NoCommandInTheEditor.equals(e.getMessage()) &&
  				(serverType == EnumServerType.SYBASE ||
  						serverType == EnumServerType.SQLSERVER)) {
  			return true;
  		}

  		return false;
  	}
  	

	/**
	 * For a given DML/unknown statement and a cursor position, the method
	 * detects the token that the cursor is in front of.
	 * @param dmlStatement The DML statement
	 * @return the token that the cursor is in front of
	 * @throws SQLAssistException 
	 */
	private ITokenDescriptor getTokenAtCursorPosition(ISQLFragment dmlStatement) throws SQLAssistException {
		ITokenDescriptor token = getTokenAtOffset(dmlStatement, fOffsetInStmt);
		
		if (token == null) {
			throw new SQLAssistException(MessageFormat.format(Messages.SQLCompletionEngine_noTokenAtOffset, 
						new Object[] { Integer.valueOf(fOffset) }));
		}
		
		if (log != null && log.isTraceEnabled()) {
			// Useful for debugging but since this is called for every single keystroke
			// we have to have a way to turn it off manually during runtime
			String msg = MessageFormat.format("Token: [{0}]",
					new Object[] { token.getValue() });
			log.trace(msg);
		}
		if (TokenUtils.isComment(token)) {
			if ((token.getType() == 15)
					&& ((token.getStreamPosition()+token.getLength()-1) < fOffsetInStmt)) {
				return token;
			}
			
			throw new SQLAssistException(SQLAssistException.COMMENT_MESSAGE);
		}
		
		return token;
	}
	
	
	/**
	 * Returns the leaf statement which is currently under the cursor
	 * @param statement The command starting point
	 * @return The next available leaf fragment in the AST
	 */
	private ISQLFragment getLeafStatement(ISQLFragment statement) {
		ISQLFragment leafStatement = getFragmentAtOffset(statement, fOffsetInStmt);

		int tempOffset = fOffsetInStmt;
		while (leafStatement == null) {
			tempOffset--;
			leafStatement = getFragmentAtOffset(statement, tempOffset);
		}

		Assert.isNotNull(leafStatement);

		if (log != null && log.isTraceEnabled()) {
			String msg = TraceUtils.fragToString(leafStatement);
			log.trace(msg);
		}

		return leafStatement;
	}
  	
	

	/**
	 * @return current statement container where the cursor is.
	 * @throws SQLAssistException 
	 */
	private IStatementContainer getCommand() throws SQLAssistException {
		
		IStatementContainer container = fFragmentManager.getStatementAtStreamPos(fOffsetInStmt);
		
		if (container == null) {
			throw new SQLAssistException(Messages.NoCommandInTheEditor);
		}
		
		return container;
	}

	
	/**
	 * Returns the root fragment of the statement container under the cursor.
	 * @return The root fragment
	 * @throws SQLAssistException 
	 */
	private ISQLFragment getStatement() throws SQLAssistException {
		
		if (log != null && log.isTraceEnabled()) {
			String msg = new StringBuilder("Cursor Position: ").append(fOffset).toString();	//$NON-NLS-1$
			log.trace(msg);
		}
		
		IStatementContainer container = getCommand();
		if (log != null && log.isTraceEnabled()) {
			String msg = TraceUtils.commandToString((ISQLFragment)container);
			log.trace(msg);
		}
		
		// If we're sitting on a batch separator at the start of the query, but
		//    there is other stuff in the editor, get the previous statement instead
		if (container.getStatement().getType() == EnumFragmentType.BATCHSEPARATOR) {
			boolean inStartingWS = true;
			for (ITokenDescriptor token : container.getStatement().getTokens()) {
				if (token.getStreamPosition() >= fOffsetInStmt) {
					break;
				}
				
				if (!TokenUtils.isWS(token)) {
					inStartingWS = false;
					break;
				}
			}
			
			// The user may be typing before the first block of code...
			if (!inStartingWS) {
				throw new SQLAssistException(Messages.NoCommandInTheEditor);
			}
			
			int pos = ((IFragmentManager)fFragmentManager).getStatementIndexAtStreamPos(fOffsetInStmt);
			if (pos > 0) {
				container = fFragmentManager.getStatement(pos-1);
				ErrorParser.moveWS(fFragmentManager, container, fOffsetInStmt);
			}
		}
		ISQLFragment fragment = ErrorParser.createModelAndGetFragment(fFragmentManager, container);
		if (fragment == null || fragment instanceof ISQLErrorCommand) {
			// If the command had just white spaces, the next find has to continue.
			if (fragment != null && areOnlyWS(fragment)) {
				throw new SQLAssistException(Messages.NoCommandInTheEditor);
			}
			// Otherwise we hard stop with a RuntimeException.
			throw new SQLAssistRuntimeException("Command does not contain any fragments"); //$NON-NLS-1$
		}
		return fragment;
	}
	
	
	/**
	 * @param fragment The examined fragment
	 * @return true if the given fragment contains only white spaces or comments and nothing else.
	 */
	private boolean areOnlyWS(ISQLFragment fragment) {
		boolean areWS = false;
		List<ITokenDescriptor> tokens = fragment.getTokens();
		int tokPos = 0;
		for (ITokenDescriptor token : tokens) {
			if (TokenUtils.isWS(token)) {
				continue;
			}
			tokPos = token.getStreamPosition();
			break;
		}
		ITokenDescriptor lastToken = fragment.getLastToken();
		if (lastToken.getStreamPosition() == tokPos && StringUtils.isEmpty(lastToken.getValue())) {
			areWS = true;
		}
		return areWS;
	}
  	
	/**
     * Determines whether a given fragment may be accepted as parent for 
     * the current document and returns the SQA fragment that is parent
     * for the given cursor offset.
     * @param token The token at the cursor
     * @return The fragment at the given token position. 
     * @throws SQLAssistException
     */
    private ISQLFragment getSQLStatement(ITokenDescriptor token) throws SQLAssistException {
    	ISQLFragment fragment = token.getParentFragment();
    

		fragment = getFragmentAtOffset(fragment, token.getStreamPosition());

    	while (fragment != null && !isAcceptedAsParent(fragment)) {
    		fragment = fragment.getParent();
    	}
    	
    	if (fragment == null || !isAcceptedAsParent(fragment)) {
    		throw new SQLAssistException();
    	}
    	
    	return fragment;
    }

    
    /**
     * Checks whether a given fragment may be accepted as parent for 
     * the current document.
     * @param fragment The examined fragment
     * @return true if the fragment can be parent 
     */
    private boolean isAcceptedAsParent(ISQLFragment fragment) {
    	boolean isCorrect = fragment instanceof IDMLStatement;
    	
    	if (fProvider != null && !isCorrect) {
    		// check for special cases
    		switch(fProvider.getDatasource().getServerType().getValue()) {
				case 1:
				case 3:
				case 6: {
		    		isCorrect = fragment.getType() == EnumFragmentType.CALL;
		    		break;
		    	}
				case 2: {
		    		isCorrect = fragment.getType() == EnumFragmentType.CALL ||
		    					fragment.getType() == EnumFragmentType.CREATEPROCEDURE ||
		    					fragment.getType() == EnumFragmentType.CREATEFUNCTION ||
		    					fragment.getType() == EnumFragmentType.CREATETRIGGER ||
		    					fragment.getType() == EnumFragmentType.CREATEPACKAGEBODY;
		    		break;
		    	}
				case 4:
				case 5:
				case 11:
				case 13: {
					isCorrect = fragment.getType() == EnumFragmentType.EXECUTE ||
								fragment.getType() == EnumFragmentType.EXECUTENOKEYWORD;
					break;
				}
				default:
					break;
    		}
    	}
    	
    	return isCorrect;
    }

    
    
    /**
     * Returns the token at the offset for a fragment's entire token stream.
     * This is different from {@link ISQLFragment#getTokenAtPos(int)} which uses relative SQL offsets
     * 
     * @param fragment The starting fragment 
     * @param offset The offset to find
     * @return The token at the required offset
     */
    private static ITokenDescriptor getTokenAtOffset(ISQLFragment fragment, int offset) {
    	if (fragment == null) {
    		throw new IllegalArgumentException("SQL fragment cannot be null"); //$NON-NLS-1$
    	}
    	
    	if (offset < 0) {
    		throw new IllegalArgumentException("offset must be greater than zero"); //$NON-NLS-1$
    	}
    	
    	// Get all the tokens from this fragment - they will be sorted. 
    	List<ITokenDescriptor> ownedTokens = fragment.getTokens();
    	if (ownedTokens == null) {
    		throw new IllegalStateException("getTokens() should never return null"); //$NON-NLS-1$
    	}
    	ITokenDescriptor tokenAtOffset = null;
    	for (ITokenDescriptor token : ownedTokens) {
    		if (token == null) {
    			throw new IllegalStateException("an entry in getTokens() is null"); //$NON-NLS-1$
    		}
    		int position = token.getStreamPosition();
    		if (offset >= position && offset <= position + token.getLength()) {
    			tokenAtOffset = token;
    			break;
    		}
    	}
    	
    	return tokenAtOffset;
    }
    

    /**
     * Returns the fragment of the root that lies where the cursor is.
     * 
     * @return the fragment at the offset
     */
    private static ISQLFragment getFragmentAtOffset(ISQLFragment root, int offset) {
    	if (log != null && log.isTraceEnabled()) {
    		StringBuffer buf = new StringBuffer();
    		buf.append(new StringBuilder("CURSOR: ").append(offset).toString()).append("\n");	//$NON-NLS-1$ //$NON-NLS-2$
    		buf.append(new StringBuilder("USED CURSOR: ").append(offset).toString()).append("\n");	//$NON-NLS-1$ //$NON-NLS-2$
    		buf.append(new StringBuilder("ROOT ").append(TraceUtils.fragToString(root)).toString()).append("\n");	//$NON-NLS-1$
    		log.trace(buf.toString());
    	}
    	
    	ITokenDescriptor offsetToken = getTokenAtOffset(root, offset);
		if (log != null && log.isTraceEnabled()) {
			String msg = new StringBuilder("OFFSET ").append(TraceUtils.tokenToString(offsetToken)).toString();	//$NON-NLS-1$
			log.trace(msg);
		}
    	
    	if (offsetToken == null) {
    		// this could happen if the offset is in the trailing ws of a block...
    		// we could generalize this to all tokens as well
    		return null;
    	}
    	
    	ISQLFragment tokenOwner = getTokenOwner(root, offsetToken);
    	ISQLFragment offsetFragment = tokenOwner;
		if (log != null && log.isTraceEnabled()) {
			String msg = new StringBuilder("OFFSET ").append(TraceUtils.fragToString(tokenOwner)).toString();	//$NON-NLS-1$
			log.trace(msg);
		}
    	
    	if (offsetFragment.getParent() != null &&
    			offsetFragment.getParent().getType() != EnumFragmentType.EXECUTENOKEYWORD &&
    			ETModelUtil.isInPreceedingWS(offsetFragment, offset)) {
			// expect the previous
			ITokenDescriptor prevToken = getPreviousToken(root, offsetFragment, offset);
			if (prevToken == null) {
				return null;
			}
			
			if (log != null && log.isTraceEnabled()) {
				String msg = new StringBuilder("PRECEEDING ").append(TraceUtils.tokenToString(prevToken)).toString();	//$NON-NLS-1$
				log.trace(msg);
			}
			
			// if there is WS involved we have to check for the preceeding token instead
			offsetFragment = prevToken.getParentFragment();

			if (log != null && log.isTraceEnabled()) {
				String msg = new StringBuilder("PRECEEDING ").append(TraceUtils.fragToString(prevToken.getParentFragment())).toString();	//$NON-NLS-1$
				log.trace(msg);
			}
		}

	
		if (root == offsetFragment && inTrailingTokens(root, offset)) {
			// check the trailing begin/end and other special cases
			ISQLFragment lastFrag = root.getLastFragment();

			offsetFragment = lastFrag;
			if (log != null && log.isTraceEnabled()) {
				String msg = new StringBuilder("TRAILING ").append(TraceUtils.fragToString(lastFrag)).toString();	//$NON-NLS-1$
				log.trace(msg);
			}
		}

    	if (log != null && log.isTraceEnabled()) {
    		String msg = new StringBuilder("RETURNING ").append(TraceUtils.fragToString(offsetFragment)).toString();	//$NON-NLS-1$
    		log.trace(msg);
    	}
    	
    	if (offsetFragment == null) {
    		throw new SQLAssistRuntimeException(
					MessageFormat.format(Messages.SQLCompletionEngine_noASTNodeError,
							new Object[] { Integer.valueOf(offset) }));
		}
    	
    	return offsetFragment;
    }  
    
    
    /**
     * Special case begin/end currently handled by the container at the tree root level
     */
    static boolean inTrailingTokens(ISQLFragment root, int offset) {
    	List<ITokenDescriptor> tokenList = root.getTokens();
    	ListIterator<ITokenDescriptor> iter = tokenList.listIterator(tokenList.size());
		while (iter.hasPrevious()) {
			ITokenDescriptor token = iter.previous();
			if (!root.ownsToken(token)) {
				break;
			}
			if (token.containsPos(offset)) {
				return true;
			}
		}
		return false;
    }
    
    
    /**
     * Finds the owner of a random token while doing a "DFS" scan
     * @param rootFragment Fragment to start scanning from
     * @param token Token to search for
     * @return Owner of the token or null
     */
    @Deprecated
    private static ISQLFragment getTokenOwner(ISQLFragment rootFragment, ITokenDescriptor token) {
		return getTokenOwnerDFS(rootFragment, token);
    }
    

    /**
     * Finds the owner of a random token while doing a "DFS" scan
     * @param fragment Fragment to start scanning from
     * @param token Token to search for
     * @return Owner of the token or null
     */
    private static ISQLFragment getTokenOwnerDFS(ISQLFragment fragment, ITokenDescriptor token) {
    	if (fragment.ownsToken(token)) {
    		return fragment;
    	}
    	ISQLFragment[] ownedFragments = fragment.getOwnedFragments();
    	if (ownedFragments == null) {
    		return null;
    	}

    	for (int i = 0; i < ownedFragments.length; i++) {
			ISQLFragment child = ownedFragments[i];
			ISQLFragment tokenOwner = getTokenOwnerDFS(child, token);
			if (tokenOwner != null) {
				return tokenOwner;
			}
		}
    	return null;
    }


    /**
     * Determines whether the given stream position falls within the 
     * specified SQLFragment
     * @param fragment The examined fragment
     * @param offset The offset
     * @return true if the fragment contains the given stream position
     */
    public static boolean containsStreamPosition(ISQLFragment fragment, int offset) {
    	if (fragment == null) {
    		return false;
    	}
    	
    	int fragStart = fragment.getStart();
    	int fragEnd = fragStart + fragment.getLength();
    	if (offset >= fragStart && offset <= fragEnd) {
    		return true;
    	}
    	return false;
    }
    
    
    
    /**
     * Finds the token preceding the given fragment; if in front of it you have
     * whitespace or anything else, we expect the previous one.
     * Works like {@link ISQLFragment#getLeafFragment()} but it accepts preceding WS/Comments
     * @param root The command
     * @param offsetFragment entry fragment
     * @param offset position
     * @return previous token
     */
    private static ITokenDescriptor getPreviousToken(ISQLFragment root, ISQLFragment offsetFragment, int offset) {
		ITokenDescriptor prevToken = null;
		// if the offset fragment begins at the offset, it is likely that we
		// are at the end of the previous fragment.  We will therefore look
		// to see the previous token in the structure by scanning for the
		// previous fragment.
		if (offsetFragment.getStart() == offset && offsetFragment.getStart() > 0) {
			ISQLFragment frag = offsetFragment;
			do {
				if (frag.containsStreamPosition(offsetFragment.getStart() - 1)) {
					List<ITokenDescriptor> tokens = frag.getTokens();
					ITokenDescriptor tempToken = tokens.get(0);
					for (ITokenDescriptor token : tokens) {
						if (token.getStreamPosition() == offsetFragment.getStart()) {
							// break if the previous token is the one we're looking for
							break;
						}
						// store the previous token
						tempToken = token;
					}
					prevToken = tempToken;
					return prevToken;
				}
				frag = frag.getParent();
			} while (frag != null);
			throw new SQLAssistRuntimeException(Messages.SQLAssistEngine_2);
		}

		prevToken = root.getTokenAtPos(offsetFragment.getStart());
		if (TokenUtils.isWS(prevToken) && offsetFragment.getStart() > 0) {
			ITokenDescriptor tok = root.getTokenAtPos(offsetFragment.getStart() - 1);	// previous fragment's token
			if (tok != null) {
				prevToken = tok;
			}
		}
		return prevToken;
	}
    
    
    /**
     * Sets the catalog provider to use to access the current catalogs
     * @param catalogProvider The catalog provider to use
     */
    public void setCatalogProvider(ISQLCatalogContextProvider catalogProvider) {
    	fCatalogProvider = catalogProvider;
    }
    
    
    public boolean isDotInFrontOfToken() {
		boolean isDotInFront = false;
		boolean isDot = false;
		if (predictor instanceof BasePredictor) {
			BasePredictor basePredictor = (BasePredictor)predictor;

			// Probably shouldn't reference directly but then again there is
			// really no good way to do this 
			ISQLFragment fragment = basePredictor.getFragment();
			if(fragment == null) {
				return isDotInFront;
			}

			for (ITokenDescriptor tok : fragment.getTokens()) {
				if ( tok.getStreamPosition() > basePredictor.getToken().getStreamPosition())
					break;
				if ( TokenUtils.isWS(tok))	{
					continue;
				} else if ( tok.getType() == 39 ) {
					isDot = true;
					continue;
				} else if (isDot) {
					isDot = false;
					isDotInFront = true;
				}
			}
		}

    	if(!isDotInFront && !isDot) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    
    public boolean isComment(){
    	try{
    		IStatementContainer fragment=getCommand();
    		getTokenAtCursorPosition(fragment.getStatement());
    		
    	}catch(SQLAssistException e){
    		if(e.getMessage()==SQLAssistException.COMMENT_MESSAGE)
    			return true;
    	}
    	return false;
    }
}
