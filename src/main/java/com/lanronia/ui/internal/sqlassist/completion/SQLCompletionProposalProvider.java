package com.lanronia.ui.internal.sqlassist.completion;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion.CompletionLevel;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.ui.SQLEditorPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.swt.graphics.Image;

/**
 * A class which does all computations related to completion proposals and providing those proposals. It works on 
 * the suggested completion elements and figures out how each completion should be replaced
 * and how the completion should be visually presented to the user. It relies on {@link ISQLCompletionLabelProvider} to 
 * do the visual presentation.
 */
public class SQLCompletionProposalProvider {
	// logger instance
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(),
			SQLCompletionProposalProvider.class);
	/**
	 * Read once per provider from the "content_assist_autoqualify" preference; when true, every
	 * ambiguity check is skipped.
	 */
	private boolean doFullQualification = false;
	private boolean doSimpleCompletion = false;
	private boolean computeCompletionLevels = true;
	private ISQLCompletionLabelProvider labelProvider;
	private List<IETCompletionElement> columnElements;
	/**
	 * Maps each non-column suggestion to whether it becomes a proposal; false marks parent entries
	 * that exist only to qualify column completions.
	 */
	private HashMap<IETCompletionElement, Boolean> databaseElements;
	// a set of suggestions that will be displayed
	private Collection<ISQLCompletionProposal> completionProposals;
	// set holding {completionKey, elementType} and determining whether to try a 
	// more general simple completion
	private HashMap<ETElementTypeBasedCompletionUtil, Boolean> simpleCompletionSet;
	// set holding {completionKey, elementType} and determining whether to try 
	// a more general necessary completion
	private HashMap<ETElementTypeBasedCompletionUtil, Boolean> necessaryCompletionSet;
	// set holding refElementKey values and determining whether to try a more general
	// simple completion
	private HashMap<String, Boolean> columnCompletionSet;
	// ET SQL Model Utility instance
	private ETModelUtil modelUtil;

	/**
	 * A private class encapsulating a completion key and the element type represented by the key.
	 * The class provides equals() and hashCode() methods that take both completionKey and
	 * elementType into account.  
	 */
	private class ETElementTypeBasedCompletionUtil {
		private String completion;
		private EnumObjectType elementType;
		
		public ETElementTypeBasedCompletionUtil(String completion, EnumObjectType elementType) {
			this.completion = completion;
			this.elementType = elementType;
		}
		
		public String getCompletion() {
			return completion;
		}
		
		public EnumObjectType getElementType() {
			return elementType;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((completion == null) ? 0 : completion.hashCode());
			result = prime * result + ((elementType == null) ? 0 : elementType.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ETElementTypeBasedCompletionUtil other = (ETElementTypeBasedCompletionUtil) obj;
			if (completion == null) {
				if (other.completion != null)
					return false;
			} else if (!completion.equals(other.completion))
				return false;
			if (elementType == null) {
				if (other.elementType != null)
					return false;
			} else if (!elementType.equals(other.elementType))
				return false;
			return true;
		}
	}

	/**
	 * Construct a SQLCompletionProposalProvider which can provide completions based on the
	 * collection of {@link IETCompletionElement} suggestedCompletions, and their provided {@link ISQLCompletionLabelProvider} 
	 * labelProvider.
	 * 
	 * @param labelProvider returns an {@link ISQLCompletionLabelProvider} that is used to present the user with the suggestions
	 * @param suggestedCompletions a {@link Collection} of {@link IETCompletionElement} representing suggestions to be displayed to the user
	 * @param serverType specifies the database server type of the selected connection
	 * @param serverVersion specifies the database server version of the selected connection
	 */
	public SQLCompletionProposalProvider(ISQLCompletionLabelProvider labelProvider, 
			Collection<IETCompletionElement> suggestedCompletions, EnumServerType serverType,
			ServerVersion serverVersion) {
		this.labelProvider = labelProvider;
		
		this.modelUtil = ETModelUtil.getInstance(serverType, serverVersion);
		
		doFullQualification = SQLEditorPlugin.getDefault().getPreferenceStore().getBoolean("content_assist_autoqualify");
	
		columnElements = new ArrayList<IETCompletionElement>();
		databaseElements = new HashMap<IETCompletionElement, Boolean>();
		// Column models are kept apart because they resolve ambiguity through their parent, while
		// every other model uses schema and catalog qualification.
		for(IETCompletionElement element : suggestedCompletions) {
			IETDatabaseObject model = element.getModel();
			if(model instanceof ETDatabaseColumnElement) {
				columnElements.add(element);
			} else {
				databaseElements.put(element, true);
			}
		}
		
		// An empty suggestion collection makes get(0) throw. Any database element is taken before
		// columns, and which one counts as first depends on HashMap iteration order.
		IETCompletionElement firstElement = null;
		if(databaseElements.isEmpty()) {
			// considering that there is always at least one column in the collection
			firstElement = columnElements.get(0);
		} else {
			firstElement = (IETCompletionElement)(databaseElements.keySet().toArray())[0];
		}
		
		// If the completion does not start at the first identifier, earlier name parts are already
		// in the text, so every element gets SIMPLE_COMPLETION and no ambiguity levels are
		// computed.
		doSimpleCompletion = firstElement.getBounds().getFirstIdentifierOffset() != 
			firstElement.getBounds().getStartOfCompletion();
		
		// if we are doing full qualification or simple completion, we will not do the computation 
		// of completion levels
		computeCompletionLevels = (!doSimpleCompletion && !doFullQualification);
	}

	/**
	 * Returns a collection of {@link ISQLCompletionProposal} which is to be displayed to the user for selection.
	 * 
	 * @return a sorted collection of {@link ISQLCompletionProposal} holding 
	 * the suggestions to be displayed to the user for selection
	 */
	public Collection<ISQLCompletionProposal> getCompletionProposals() {
		// Must run before proposals are built, because it sets the completion levels and
		// replacement strings that createProposal reads.
		processCompletionSuggestions();
		// The TreeSet drops any proposal that compareTo reports as equal to one already added.
		completionProposals = new TreeSet<ISQLCompletionProposal>(new Comparator<ISQLCompletionProposal>() {
				@Override
				public int compare(ISQLCompletionProposal o1, ISQLCompletionProposal o2) {
					return o1.compareTo(o2);
				}
			} );

		Collection<ISQLCompletionProposal> tempProposals = new ArrayList<ISQLCompletionProposal>(databaseElements.size());
		ISQLCompletionProposal proposal = null;
		for(IETCompletionElement element : databaseElements.keySet()) {
			// Entries marked false are parents added only to qualify columns, so they are skipped
			// here.
			if(databaseElements.get(element).booleanValue()) {
				proposal = createProposal(element);
				tempProposals.add(proposal);
			}
		}
		
		for(IETCompletionElement element : columnElements) {
			proposal = createProposal(element);
			// Columns go in before the database proposals, so a column wins over a database
			// proposal that compares equal to it.
			completionProposals.add(proposal);
		}
		
		//adding the temp collection to the sorted collection
		completionProposals.addAll(tempProposals);
		tempProposals = null;
		
		return completionProposals;
	}
	
	/**
	 * Creates an {@link ISQLCompletionProposal} based on the given {@link IETCompletionElement}.
	 * 
	 * @param element the given <code>IETCompletionElement</code>
	 * @return the created <code>ISQLCompletionProposal</code>
	 */
	private ISQLCompletionProposal createProposal(IETCompletionElement element) {
		// Get proposal display string
		String displayString;
		Image image;
		// A failing label provider does not drop the proposal; it is shown with an error text and
		// no image.
		try {
			ISQLCompletionPresentation presentation = labelProvider.getLabel(element);
			displayString = presentation.getDisplayString();
			image = presentation.getImage();
		}
		catch (RuntimeException rte) {
			if (log.isErrorEnabled()) {
				log.error(rte.getLocalizedMessage(), rte);
			}
			image = null;
			displayString = MessageFormat.format("Internal error generating presentation [toString(): {0}]", element.toString());
		}
		
		IETDatabaseObject model = element.getModel();
		// Model-less elements are UNKNOWN; a null type is replaced only for column models, so
		// other models can still pass null.
		EnumObjectType elementType = EnumObjectType.UNKNOWN;
		if (model != null) {
			elementType = model.getType();
		}
		// column models without a type are reported as columns
		if ((model instanceof ETDatabaseColumnElement) && (elementType == null)) {
			elementType = EnumObjectType.COLUMN;
		}
		
		String replacementString = element.getReplacementString();
		IETCompletionOffsets bounds = element.getBounds();
		int replacementOffset = bounds.getStartOfCompletion();
		// With start 10 and end 13, the three typed characters are replaced; for "orders" the
		// cursor position is 6.
		int replacementLength = bounds.getEndOfCompletion() - replacementOffset;
		int cursorPosition = replacementString.length();
		
		ISQLCompletionProposal proposal = new SQLCompletionProposal(replacementString, replacementOffset, replacementLength, 
				cursorPosition, elementType, (model == null) ? false : model.canAliasBeUsed(), image, displayString, 
				null, replacementString);
		return proposal;
	}

	/**
	 * Processes all returned completion suggestions. The method computes their 
	 * completion levels (simple, necessary, full, or parent completion for columns)
	 * and then their replacement strings.
	 * 
	 * The computation is based on the idea that if the simple completion of a suggestion
	 * proves ambiguous (more than one suggestion of the same type shares the same simple
	 * completion key, or more than one column shares the same name), a more general
	 * completion is tried: necessary completion and then full completion for database
	 * objects, and completion with the parent for columns.
	 */
	private void processCompletionSuggestions() {
		simpleCompletionSet = new HashMap<ETElementTypeBasedCompletionUtil, Boolean>();
		necessaryCompletionSet = new HashMap<ETElementTypeBasedCompletionUtil, Boolean>();
		columnCompletionSet = new HashMap<String, Boolean>();
		
		// Columns must be processed first: computeColumnCompletionLevels adds parent entries to
		// databaseElements, and processDatabaseElements must then give those entries a level
		// before replacement strings are built.
		processColumnElements();
		processDatabaseElements();
		
		computeReplacementStrings();
	}
	
	/**
	 * Processes all {@link IETCompletionElement} which represent column suggestions. Their 
	 * completion level will be set by the activity of this method.
	 */
	private void processColumnElements() {
		for(IETCompletionElement elem : columnElements) {
			ETDatabaseColumnElement model = (ETDatabaseColumnElement)elem.getModel();
			if(model.canAliasBeUsed() || doSimpleCompletion) {
				elem.setCompletionLevel(CompletionLevel.SIMPLE_COMPLETION);
			} else {
				if (doFullQualification) {
					elem.setCompletionLevel(CompletionLevel.PARENT_COMPLETION);
				} else {
					processColumnElement(model);
				}
			}
		}
		
		// This flag is true exactly when neither simple completion nor full qualification is on,
		// which is the only case where processColumnElement ran and levels were left null.
		if (computeCompletionLevels) {
			computeColumnCompletionLevels();
		}
	}
	
	/**
	 * Process a given {@link ETDatabaseColumnElement} object.
	 * 
	 * @param columnElement the <code>ETDatabaseColumnElement</code> representing a column suggestion to be processed 
	 */
	private void processColumnElement(ETDatabaseColumnElement columnElement) {
		String simpleCompletionKey = getSimpleCompletionKey(columnElement, false);
		// The first occurrence of a key stores false and any repeat stores true. Two columns named
		// "id" leave "id" mapped to true, which marks the name as ambiguous.
		boolean tryAMoreGeneralCompletion = columnCompletionSet.containsKey(simpleCompletionKey);
		columnCompletionSet.put(simpleCompletionKey, tryAMoreGeneralCompletion);
	}

	/**
	 * This method is responsible for computing the correct completion level of the column suggestions,
	 * based on the suggestions' table-column relationship (i.e. we should not display column 
	 * completions alone if that completion is ambiguous, see below). Another problem is displaying
	 * a common completion parent for two or more columns in the list if they are completed only with their
	 * parent and they have the same name, such as customer.accnt_id and customer.mgr_id, otherwise 
	 * providing system would have two (or more) suggestions referencing the same parent: "customer.customer".
	 * 
	 * If any of the columns has a completion level of PARENT_COMPLETION then we should consider its parent 
	 * model as a new database object along with the other databaseElements.
	 */
	private void computeColumnCompletionLevels() {
		for(IETCompletionElement elem : columnElements) {
			ETDatabaseColumnElement model = (ETDatabaseColumnElement) elem.getModel();
			ETDatabaseElement parentModel = model.getParent();
			boolean parentModelAlreadyExists = false;
			// This mutates the shared parent model, for every column, before its smart name is
			// read below.
			if(parentModel.getAlias() != null) {
				parentModel.setUseAliasIfAvailable(true);
			}
			if(elem.getCompletionLevel() == null) {
				String completionKey = getSimpleCompletionKey(model, false);
				if(columnCompletionSet.containsKey(completionKey) && 
						columnCompletionSet.get(completionKey).booleanValue()) {
					elem.setCompletionLevel(CompletionLevel.PARENT_COMPLETION);
					// now check if the name of the parent doesn't match any of the already suggested db objects 
					Set<IETCompletionElement> keys = databaseElements.keySet();
					for(IETCompletionElement element : keys) {
						// Every non-column model is cast to ETDatabaseElement; a null model is
						// skipped.
						if(element.getModel() != null && ((ETDatabaseElement)element.getModel()).equals(parentModel)) {
							parentModelAlreadyExists = true;
							break;
						}
					}
					// The parent is added at most once; a second column with the same parent finds
					// the entry added for the first one, so only one "customer" entry exists for
					// customer.accnt_id and customer.mgr_id.
					if(!parentModelAlreadyExists) {
						ETSimpleCompletion completion = new ETSimpleCompletion(parentModel.getSmartName(),
								elem.getBounds(), parentModel);
						// The value false keeps this parent out of the proposal list; it still
						// gets a completion level and replacement string, so ambiguous columns can
						// be written as "parent.column".
						databaseElements.put(completion, false);
					}
				} else {
					elem.setCompletionLevel(CompletionLevel.SIMPLE_COMPLETION);
				}
			}
		}
	}
	
	/**
	 * Process all suggestions of type {@link IETDatabaseObject}, except for {@link ETDatabaseColumnElement}.
	 */
	private void processDatabaseElements() {
		for(IETCompletionElement elem : databaseElements.keySet()) {
			ETDatabaseElement model = (ETDatabaseElement) elem.getModel();
			// Model-less elements, aliasable objects and DATABASE objects always keep their bare
			// name.
			if(model == null || model.canAliasBeUsed() || doSimpleCompletion || model.getType() == EnumObjectType.DATABASE) {
				elem.setCompletionLevel(CompletionLevel.SIMPLE_COMPLETION);
			} else {
				if(doFullQualification) {
					elem.setCompletionLevel(CompletionLevel.FULL_COMPLETION);
				} else {
					processDatabaseElement(model);
				}
			}
		}
		
		if (computeCompletionLevels) {
			computeDbElementsCompletionLevels();
		}
	}
	
	/**
	 * This method processes the given <code>ETDatabaseElement</code> object, specifically by putting
	 * the simple completion key of this element into the map of simple completions and the necessary 
	 * completion key into the map of necessary completions. The data we keep for each entry is whether 
	 * more general completion methods should have been used. While processing the key we add this 
	 * data entry information in case it has changed since the last processing of the same key.
	 * 
	 * @param databaseElement the <code>ETDatabaseElement</code> model object representing a suggestion
	 */
	private void processDatabaseElement(ETDatabaseElement databaseElement) {
		ETElementTypeBasedCompletionUtil simpleCompletion = new ETElementTypeBasedCompletionUtil(
				getSimpleCompletionKey(databaseElement, false), databaseElement.getType());
		// Same counting rule as for columns. The key also holds the element type, so a table and a
		// function sharing one name are not ambiguous with each other.
		boolean tryAMoreGeneralCompletion = simpleCompletionSet.containsKey(simpleCompletion);
		simpleCompletionSet.put(simpleCompletion, tryAMoreGeneralCompletion);
		
		ETElementTypeBasedCompletionUtil necessaryCompletion = new ETElementTypeBasedCompletionUtil(
				getNecessaryCompletionKey(databaseElement), databaseElement.getType());
		tryAMoreGeneralCompletion = necessaryCompletionSet.containsKey(necessaryCompletion);
		necessaryCompletionSet.put(necessaryCompletion, tryAMoreGeneralCompletion);
	}
	
	/**
	 * Computes the completion levels for the suggestions representing <code>ETDatabaseElement</code>
	 * models. The maps of simple and necessary completions are already filled when this method is 
	 * called.
	 */
	private void computeDbElementsCompletionLevels() {
		for(IETCompletionElement elem : databaseElements.keySet()) {
			ETDatabaseElement databaseElement = (ETDatabaseElement) elem.getModel();
			// Only elements that went through processDatabaseElement still have a null level here;
			// the others were fixed in processDatabaseElements.
			if(elem.getCompletionLevel() == null) {
				// check if simple completion can be used
				boolean completionLevelFound = false;
				ETElementTypeBasedCompletionUtil simpleCompletion = new ETElementTypeBasedCompletionUtil(
						getSimpleCompletionKey(databaseElement, false), databaseElement.getType());
				// Each level is tried in turn. Two tables "orders" in schemas a and b clash on the
				// simple key but not on "a.orders" and "b.orders", so both get
				// NECESSARY_COMPLETION; the same schema in two catalogs falls through to
				// FULL_COMPLETION.
				if(simpleCompletionSet.containsKey(simpleCompletion) && 
						!simpleCompletionSet.get(simpleCompletion).booleanValue()) {
					completionLevelFound = true;
					elem.setCompletionLevel(CompletionLevel.SIMPLE_COMPLETION);
				}
				if(!completionLevelFound) {
					// check if necessary completion can be used
					ETElementTypeBasedCompletionUtil necessaryCompletion = new ETElementTypeBasedCompletionUtil(
							getNecessaryCompletionKey(databaseElement), databaseElement.getType());
					if(necessaryCompletionSet.containsKey(necessaryCompletion) && 
							!necessaryCompletionSet.get(necessaryCompletion).booleanValue()) {
						completionLevelFound = true;
						elem.setCompletionLevel(CompletionLevel.NECESSARY_COMPLETION);
					}
				}
				// the fact that we still have not found the proper completion level means
				// that it is the only remaining option, that is, full completion
				if(!completionLevelFound) {
					elem.setCompletionLevel(CompletionLevel.FULL_COMPLETION);
				}
			}
		}
	}
	
	/**
	 * At the end of processing completion elements, the completions will each have their
	 * calculated levels which has to be used in computing their replacement strings for insertion
	 * into the edit widget.
	 */
	private void computeReplacementStrings() {
		// Database elements get their replacement strings before columns, because a
		// PARENT_COMPLETION column copies its parent's replacement string through
		// getReplacementStringFromParent.
		for(IETCompletionElement elem : databaseElements.keySet()) {
			computeReplacementString(elem);
		}
		for (IETCompletionElement elem : columnElements) {
			computeReplacementString(elem);
		}
	}
	
	/**
	 * Uses completion level information and the aliasing fact to determine the replacement 
	 * string of an {@link IETCompletionElement}.
	 * 
	 * @param elem the given <code>IETCompletionElement</code>
	 */
	private void computeReplacementString(IETCompletionElement elem) {
		IETDatabaseObject model = elem.getModel();

		if (model == null) {
			elem.setReplacementString("");
			return;
		}
		
		// An alias that can be used takes precedence over any computed level and uses the smart
		// name.
		if (model.canAliasBeUsed()) {
			elem.setReplacementString(getSimpleCompletionKey(model, true));
		} else {
			CompletionLevel completionLevel = elem.getCompletionLevel();
			if(completionLevel == CompletionLevel.FULL_COMPLETION) {
				elem.setReplacementString(getFullCompletionKey((ETDatabaseElement) model));
			} else if (completionLevel == CompletionLevel.SIMPLE_COMPLETION) {
				elem.setReplacementString(getSimpleCompletionKey(model, false));
				// When the key comes back null, the element's own completion text is used.
				if(elem.getReplacementString() == null) {
					elem.setReplacementString(elem.getCompletion());
				}
			} else if(completionLevel == CompletionLevel.PARENT_COMPLETION) {
				// the model is expected to be a column element here
				StringBuilder columnCompletion = new StringBuilder();
				// Without a matching parent suggestion the column is inserted unqualified.
				String parentReplacementString = getReplacementStringFromParent(model.getParent());
				if(parentReplacementString != null) {
					columnCompletion.append(parentReplacementString);
					columnCompletion.append(".");
				}
				columnCompletion.append(getSimpleCompletionKey(model, false));
				elem.setReplacementString(columnCompletion.toString());
			} else {
				// Any other level, including NECESSARY_COMPLETION, produces "schema.name".
				elem.setReplacementString(getNecessaryCompletionKey((ETDatabaseElement) model));
			}
		}
	}

	/**
	 * Searches for the parent <code>ETDatabaseElement</code> of an {@link IETCompletionElement}
	 * model in the current collection of non-column suggestions.
	 * 
	 * @param parentModel The parent model which is being searched
	 * @return The replacement string of the parent found or null otherwise
	 */
	private String getReplacementStringFromParent(IETDatabaseObject parentModel) {
		String replacementString = null;
		// With no database suggestions and full qualification on, the parent's full key is built
		// directly instead of looked up.
		if(databaseElements.isEmpty() && doFullQualification) {
			replacementString = getFullCompletionKey((ETDatabaseElement) parentModel);
		} else {
			for(IETCompletionElement dbElem : databaseElements.keySet()) {
				TableInfoMatcher matcher = TableInfoMatcher.getEqualsMatcher(modelUtil);
				// The first equal parent wins, and its replacement string must already be
				// computed.
				if(matcher.matches((ETDatabaseElement) dbElem.getModel(), (ETDatabaseElement) parentModel)) {
					replacementString = dbElem.getReplacementString();
					break;
				}
			}
		}
		return replacementString;
	}
	
	/**
	 * Constructs completion key of {@link IETDatabaseObject} by figuring out if
	 * the name of the object requires delimiters.
	 * 
	 * @param element the given <code>IETDatabaseObject</code>
	 * @param useSmartName if <code>true</code>, use the <code>getSmartName</code> method, use the <code>getName</code> otherwise
	 * @return constructed completion key of the given <code>IETDatabaseObject</code>
	 */
	private String getSimpleCompletionKey(IETDatabaseObject element, boolean useSmartName) {
		// A function without a schema returns its raw name, never delimited.
		if(element.getType() == EnumObjectType.FUNCTION) {
			ETDatabaseElement function = (ETDatabaseElement) element;
			if(function.getSchema() == null) {
				return function.getName();	// no delimiters
			}
		}

		String name = null;
		// The exact class check means subclasses of ETDatabaseElement never take this common table
		// expression branch.
		if (!element.hasTableOrAliasDelimiters() && element.getClass() == ETDatabaseElement.class && ((ETDatabaseElement) element).isCommonTableExpression()) {
			name = element.getName();			// no delimiters
		} else {
			// With smart names, delimiting happens only when the object has delimiters and its
			// alias can be used.
			if(useSmartName) {
				if(element.hasTableOrAliasDelimiters()) {
					if(element.canAliasBeUsed()) {
						name = modelUtil.delimitIfNecessary(element.getSmartName());
					} else {
						name = element.getSmartName();		// no delimiters
					}
				} else {
					name = element.getSmartName();			// no delimiters
				}
			} else {
				// Without smart names, the plain name is always passed through delimitIfNecessary.
				name = modelUtil.delimitIfNecessary(element.getName());
			}
		}

		return name;
	}
	
	/**
	 * Constructs necessary completion of the given <code>ETDatabaseElement</code> by getting various parts
	 * of the database object (such as schema and name, some optional) and creating a dot separated 
	 * completion key of the object (such as "schema.name", depending on which optional parts defined)
	 * 
	 * @param databaseElement <code>ETDatabaseElement</code> whose necessary completion has to be computed
	 * @return the computed necessary completion of the given object
	 */
	private String getNecessaryCompletionKey(ETDatabaseElement databaseElement) {
		StringBuilder necessaryCompletion = new StringBuilder();
		
		// A null schemaText leaves only the name; schema sales and name orders give
		// "sales.orders".
		String schemaText = modelUtil.delimitIfNecessary(databaseElement.getSchema());
		if (schemaText != null) {
			necessaryCompletion.append(schemaText);
			necessaryCompletion.append('.');
		}

		String nameText = getSimpleCompletionKey(databaseElement, false);
		if (nameText != null) {
			necessaryCompletion.append(nameText);
		}
		return necessaryCompletion.toString();
	}
	
	/**
	 * Constructs full completion of the given <code>ETDatabaseElement</code> by getting various parts
	 * of the database object (such as catalog, schema and name, some optional) and creating a dot separated 
	 * completion key of the object (such as "catalog.schema.name", depending on which optional parts defined)
	 * 
	 * @param databaseElement <code>ETDatabaseElement</code> whose full completion has to be computed
	 * @return the computed full completion of the given object
	 */
	private String getFullCompletionKey(ETDatabaseElement databaseElement) {
		StringBuilder fullCompletion = new StringBuilder();
		
		// Catalog cat, schema sales and name orders give "cat.sales.orders"; a null catalogText
		// yields the necessary key.
		String catalogText = modelUtil.delimitIfNecessary(databaseElement.getCatalog());
		if (catalogText != null) {
			fullCompletion.append(catalogText);
			fullCompletion.append('.');
		}

		fullCompletion.append(getNecessaryCompletionKey(databaseElement));

		return fullCompletion.toString();
	}
}
