/*
 * Shows a SessionOptions object as an editable two-column tree: each option category is a
 * top-level row, and its options are child rows with a name column and a value column. The
 * constructor wraps the options, builds the tree, makes one cell editor per option from its type
 * code, and sets the wrapper as the viewer input. JFace holds one editor per column, so the
 * SessionTreeViewer mouse listeners put the editor of the option under the pointer into the value
 * column's slot before an edit starts. SessionCellModifier converts between stored option values
 * and editor values and writes edits back into the Option. Through the wrapper, it then tells each
 * registered content provider to redraw that row.
 */
package com.lanronia.ui.wizards.sessionoptions;

import com.lanronia.dbconnection.SessionOptions;
import com.lanronia.dbconnection.utils.options.EnumOptionType;
import com.lanronia.dbconnection.utils.options.Option;
import com.lanronia.dbconnection.utils.options.OptionCategory;
import com.lanronia.dbconnection.utils.options.OptionChoice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Owns the tree viewer; callers reach the widget through getControl or getPropertiesTable, and
 * dispose releases only the label provider.
 */
public class SQLSessionOptionsControl


{
   // Define the column names and widths

   private static final String      COLUMNNAMES[] =       { Messages.ETSQLSessionOptionsControl_0,
	   															                              Messages.ETSQLSessionOptionsControl_1};

   /**
    * Widths in pixels, matched by index with COLUMNNAMES; createTableViewer reads one width per
    * name, so this array must be at least as long as COLUMNNAMES.
    */
   private static final int         COLUMNLENGTHS[] =     { 200,250 };

   /**
    * Created in createTableViewer; the inner classes read this field directly, so replacing it
    * through setTableViewer also changes what they refresh and edit.
    */
   private TreeViewer               tableViewer;
   /**
    * Shared with the cell modifier and used as the viewer input, so notifications from edits reach
    * the content providers registered on it.
    */
   private SessionOptionsWrapper    sessionOptions;

	// ============================================================
	// Constructor(s)
	// ============================================================
   public SQLSessionOptionsControl(	Composite parent, SessionOptions sessionOptions  )
	{
			   
		
		//initialize your UI field here
		this.sessionOptions = new SessionOptionsWrapper(sessionOptions);
		
		// The wrapper must exist first, because createTable reads its categories to build editors
		// and passes it as input.
		createTable( parent );
	}

	// ============================================================
	// Helpers
	// ============================================================
	/**
	 * Create our sub panel
	 * 
	 * @param parent
	 *           the parent composite
	 */
	private void createTable( Composite parent )

	{
		// Create the table viewer

		createTableViewer( parent );

		// setInput comes after the providers, so the content provider's inputChanged registers it
		// as a change listener on the wrapper.
		tableViewer.setContentProvider(new PropertiesContentProvider());
		tableViewer.setLabelProvider( new PropertiesLabelProvider());
		tableViewer.setInput(sessionOptions);
	}

	// ------------------------------------------------------------------------------------------------

	/**
	 * Create a column in the table viewer
	 * 
	 * @param columnName
	 *           header text of column
	 * @param columnLength
	 *           width of column
	 */
	private void createColumn( String columnName, int columnLength  )

	{
		// Each new TreeViewerColumn is added after the existing ones, so creating them in array
		// order makes column 0 the name column and column 1 the value column.
		TreeColumn treeCol = new TreeViewerColumn(tableViewer, SWT.NONE).getColumn();

		// Set column attributes

		treeCol.setText(columnName);
		treeCol.setWidth( columnLength );
	}

	// ------------------------------------------------------------------------------------------------
	/**
 * helper method to return a list of possible choices from SessionOption
 */
private String[] getChoices(Option option) 

{
	// The combo entries follow this collection's iteration order; getValue and modify convert
	// between indices and choices in the same order, so that order must stay stable.
	Collection<OptionChoice> choices = option.getPossibleChoices();

	String choiceList[] = new String[choices.size()];

	int index = 0;

	for (OptionChoice choice : choices) {
		choiceList[index++] = choice.getText();
	}
	return choiceList;

}

	// ------------------------------------------------------------------------------------------------
	/**
	 * Create the table viewer
	 * 
	 * @param treeContainer
	 *           container for table
	 */
	private void createTableViewer( Composite treeContainer )

	{
	// Created empty and handed to the viewer before it is filled; createCellEditors adds the
	// entries, and the viewer's mouse listeners only read it on pointer moves and button releases.
	Map<Option, CellEditor> optionsToControls = new HashMap<Option, CellEditor>();
	tableViewer = new SessionTreeViewer(treeContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL, optionsToControls);

		// Column properties reuse the header texts; the cell modifier receives one of them as its
		// property argument but does not use it.
		tableViewer.setColumnProperties( COLUMNNAMES );
		// Expands every category on first display so all options are visible.
		tableViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);

		// Create the columns

		for ( int column = 0; column < COLUMNNAMES.length; column++ ) {
			createColumn( COLUMNNAMES[column], COLUMNLENGTHS[column] );
		}

		// Tell the tree to use the columns

		getPropertiesTable().setHeaderVisible( true );
		getPropertiesTable().setLinesVisible( true );

		// The editors are parented on the tree, so this must come after the viewer is created.
		createCellEditors(optionsToControls);

		// Tell the tree what we want to edit

		tableViewer.setCellModifier(new SessionCellModifier(sessionOptions));

	}

   // ------------------------------------------------------------------------------------------------

	private void createCellEditors(Map<Option, CellEditor> optionsToControls) 

	{
		// Builds one editor per option up front, keyed by the Option object itself, so lookups
		// need the same Option instances the tree shows.
		for (OptionCategory optionCategory : sessionOptions.getSessionOptions().getCategories()) {
			for (Option option : optionCategory.getOptions()) {
				switch (option.getOptionType().getType()) {
				case 3: // choice list
					// The items come from getChoices, so the editor's selection index is a
					// position in getPossibleChoices.
					optionsToControls.put(option, new ComboBoxCellEditor(getPropertiesTable(), getChoices(option)));
					break;
				case 2: // string
					optionsToControls.put(option, new TextCellEditor(getPropertiesTable()));
					break;
				case 1: // boolean
					optionsToControls.put(option, new CheckboxCellEditor(getPropertiesTable()));
					break;
				// Types 4 and 5 are edited as text, and modify decodes the text into an Integer;
				// an option with any other type code gets no entry, so its value cell has no
				// editor.
				case 4:
				case 5:
					optionsToControls.put(option, new TextCellEditor(getPropertiesTable()));
					break;
				}
			}
		}

		// Both slots start null: column 0 never gets an editor, and slot 1 is filled by
		// SessionTreeViewer's mouse listeners with the editor of the option under the pointer.
		tableViewer.setCellEditors(new CellEditor[2]);
	}

	// ------------------------------------------------------------------------------------------------

	/**
	 * Answer the properties tree
	 */
	public Tree getPropertiesTable() 
	
	{

		return tableViewer.getTree();
	}

  	// ------------------------------------------------------------------------------------------------

	/**
	 * Answer the control we created for this sub panel
	 */
	public Control getControl() 
	
	{
		// The viewer created the tree directly inside the composite passed to the constructor, so
		// that composite is returned.
		return getPropertiesTable().getParent();
	}
	
	// ------------------------------------------------------------------------------------------------
	public void dispose()
	
	{
		tableViewer.getLabelProvider().dispose();
	}

	// ============================================================
	// Accessors
	// ============================================================	

	public List<String> getColumnNames() {
		// Returns a fixed-size list backed by the constant array.
		return Arrays.asList( COLUMNNAMES );
	}

	public TreeViewer getTableViewer() {
		return tableViewer;
	}

	public void setTableViewer(TreeViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	// ============================================================
	// Inner Classes
	// ============================================================

  	// ------------------------------------------------------------------------------------------------

	/**
	 * Properties Label Provider class.
	 */
	public class PropertiesLabelProvider extends LabelProvider implements ITableLabelProvider 

	{

		   /**
		    * Neither column shows an icon.
		    */
		   public Image getColumnImage(Object element, 
                                   int columnIndex)
      {
		      return null;
      }

      public String getColumnText(Object element, int columnIndex)
      {
	      String result = null;
	      
	     
	      
	      if (element instanceof OptionCategory)
	      {
	      	// Category rows label only the name column; their value column stays blank.
	      	result = (columnIndex == 0) ? ((OptionCategory)element).getDisplay() : "";
	      }
	      else
	      {
	      	result= "";
	      	// Any element that is not a category is treated as an Option, the only other element
	      	// type the content provider returns.
	      	Option option = (Option)element;
		      
		      if( columnIndex == 0 )
		      {
		      	result = option.getDisplay();
		      }
		      else
		      {
		      	switch (option.getOptionType().getType() )
		      	{
		      		case 1: // boolean
		      		{
		      			// A boolean with no value shows blank instead of "null"; otherwise
		      			// String.valueOf gives the value's text.
		      			if (option.getValue() == null) {
		      				result = "";	
		      			}
		      			else {
		      				result = String.valueOf(option.getValue());
		      			}
		      			break;
		      		}
		      		case 2: // string
		      		{
		      			// Shows the string as stored, so a null value yields a null label.
		      			result = (String)option.getValue();
		      			break;
		      		}
		      		
		      		case 3: // choice list
		      		{
		      			// The value is held as the OptionChoice object itself and is displayed by
		      			// its text.
		      			OptionChoice choice = (OptionChoice)option.getValue();
		      			result = choice.getText();					
		      			break;
		      		}
		      		
		      		case 4:
		      		case 5:
		      		{
		      			if (option.getValue() == null) {
		      				result = "";	
		      			}
		      			else {
		      				result = String.valueOf(option.getValue());
		      			}
		      			break;
		      		}
		      		// Unknown type codes show an empty value.
		      		default:
		      			result = "";	
		      			break;
		      	}
		      }
	      }
	      
	    return result;
      }
	}

	// ------------------------------------------------------------------------------------------------
	public class SessionCellModifier implements ICellModifier
	
	{

		private SessionOptionsWrapper sessionOptions;

		public SessionCellModifier(SessionOptionsWrapper sessionOptions ) 
	
		{
			this.sessionOptions = sessionOptions;
		}
		// ------------------------------------------------------------------------------------------------
		public boolean canModify(Object element, 
		                         String property)

		{
			boolean result = false;
			
			if (element instanceof OptionCategory)
			{
				result = false;
			}
			else
			{
				Option	option = (Option)element;
				// An option's read-only check is evaluated against the full SessionOptions rather
				// than the option alone.
				result = !option.isReadOnly(sessionOptions.getSessionOptions());
			}
			   
			return result;			
		}

		public Object getValue(Object element, 
		                       String property)

		{
			Object result = null;
			
			// Unlike in modify, the element here is the model object itself, not a TreeItem.
			Option	option = (Option)element;
			switch (option.getOptionType().getType() )
			{
				case 1: // boolean
				case 2: // string
					result = option.getValue();
					break;

				case 3: // choice list
				{
					OptionChoice choice = (OptionChoice)option.getValue();
					int index = 0;
					// Finds the current choice's position by identity: with choices [A, B, C] and
					// value B, the result is 1. If the value is not one of these instances, the
					// loop runs to the end and the index equals the number of choices.
					for( OptionChoice currentOption : option.getPossibleChoices()) 
					{
						if (choice == currentOption)
						{
							break;
						}
						index ++;
					}
					result = new Integer(index);
					
					break;
				}
				
				case 4:
				case 5:
				{
					// Numeric types reach the text editor as a string, and null becomes an empty
					// string.
					if (option.getValue() == null) {
						result = "";	
					}
					else {
						result = String.valueOf(option.getValue());
					}
					
					break;
				}
				default:
					result = "";
					break;
			}
			return result;
		}

		@SuppressWarnings("boxing")
		public void modify(Object element, 
		                   String property, 
		                   Object value)

		{
		   // JFace passes the TreeItem here, so the Option is taken from its data; the mouse-up
		   // handler in SessionTreeViewer also passes a TreeItem.
		   Object data = ((TreeItem)element).getData();
		   Option option = (Option)data;
		   
		   switch (option.getOptionType().getType() )
		   {
			   case 1: // boolean
			   case 2: // string
			   {
				   // The editor's value is stored as given, for example a Boolean from the
				   // checkbox or from the toggle in SessionTreeViewer.
				   option.setValue(value);
				   break;
			   }
			   
			   case 3: // choice list
			   {
				   // The value is the combo's selection index: with choices [A, B, C], an index of
				   // 2 stores C.
				   int index = ((Integer)value).intValue();
				   Object selectedValue = option.getValue();
				   // A negative index keeps the current value, which is then set again.
				   if (index >= 0)
				   {
					   // toArray walks getPossibleChoices in the same order that getChoices used
					   // to fill the combo.
					   selectedValue = option.getPossibleChoices().toArray()[index];
				   }
				   option.setValue(selectedValue);
				   break;
			   }
			   
			   case 4:
			   case 5:
			   {
				   try
				   {
					   // Integer.decode accepts decimal, hex with 0x or # and octal with a leading
					   // 0, so "0x1F" stores 31 and "010" stores 8.
					   option.setValue(Integer.decode((String)value));	
				   }
				   catch (NumberFormatException e)
				   {
					   // Text that is not a number stores 0 rather than keeping the old value.
					   option.setValue(new Integer(0));
				   }
				   break;
			   }

			   default:
				   break;
			   
		   			   
		   }		   
		   
		   // Runs for every type code, including unknown ones that changed nothing, so the row
		   // label is always redrawn.
		   sessionOptions.propertiesChanged(option);
		}
	}
	
	// ------------------------------------------------------------------------------------------------	
	
	/**
	 * Properties Content Provider class
	 */
	class PropertiesContentProvider implements ITreeContentProvider

	{

		public void inputChanged( Viewer v, Object oldInput, Object newInput )

		{
			// Registering with the new input lets propertiesChanged reach this provider; removing
			// it from the old input stops a replaced wrapper from calling it.
			if (newInput != null) {
				((SessionOptionsWrapper) newInput).addChangeListener(this);
			}

			if (oldInput != null) {
				((SessionOptionsWrapper) oldInput).removeChangeListener(this);
			}

		
		}


		public void dispose()
		
		{
		}
		
		/**
		 * Only categories have children; for options this returns null.
		 */
		public Object[] getChildren(Object parentElement) {
			Object result[] = null;
			
			if (parentElement instanceof OptionCategory)
			{
				result = ((OptionCategory)parentElement).getOptions().toArray();
			}
			
			return result;
		}

		/**
		 * Returns null for every element; the tree is built top-down from getElements and
		 * getChildren.
		 */
		public Object getParent(Object element) {
		  
			return null;
		}

		public boolean hasChildren(Object element) {
			boolean result = false;
			if (element instanceof OptionCategory)
			{
				result = true;
			}
			return result; 
		}

		/**
		 * The root rows are the categories of the wrapped SessionOptions, so the argument must be
		 * the SessionOptionsWrapper set as input.
		 */
		public Object[] getElements(Object parent) 
		{
			return  ((SessionOptionsWrapper) parent).getSessionOptions().getCategories().toArray();
		}	
		
		public void addProperty(Option option)

		{
			// Refreshes the whole tree, so the option argument is not used.
			tableViewer.refresh();
		}   

		// ------------------------------------------------------------------------------------------------ 

		public void removeProperty(Option option)

		{
			tableViewer.remove(option);	
		}

		// ------------------------------------------------------------------------------------------------

		public void updateProperty(Option option)

		{
			// A null property array updates the row's labels in every column.
			tableViewer.update(option, null);
		}

	}

   class SessionTreeViewer extends TreeViewer {

      /**
       * Shared with the outer control, which fills it after this viewer is built.
       */
      private Map<Option, CellEditor> optionsToControls;

      public  SessionTreeViewer(Composite parent, int style, Map<Option, CellEditor> optionsToControls ) {
         super(parent, style);

         this.optionsToControls = optionsToControls;

         // select the cell editor for the option under the mouse
         getTree().addMouseMoveListener(new MouseMoveListener() {
            // Runs on every pointer move, so the value column's editor follows the row under the
            // pointer and is ready when an edit starts.
            public void mouseMove(MouseEvent e) {
               // pt is where the mouse is at; item is the tree item under it, if any
               Point pt = new Point(e.x, e.y);
               Item item =  getTree().getItem(pt);

               // Category rows have no entry in the map, so hovering over one sets slot 1 to null.
               if (item != null && item instanceof TreeItem) {
                  CellEditor []cellEditors = getCellEditors();
                  cellEditors[1] = optionsToControls.get(item.getData());
               }
            }
         });

         getTree().addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseUp(MouseEvent e) {
               Point pt = new Point(e.x, e.y);
               Item item =  getTree().getItem(pt);

               if (item != null && item instanceof TreeItem) {
                  // skip the edit and open for all but column 0
                  Rectangle rect = ((TreeItem)item).getBounds(0);
                  if (!rect.contains(pt)) {
                     return;
                  }
                  
                  CellEditor []cellEditors = getCellEditors();

                  //a success here will allow cell item to get edit control instead of static label 
                  if (item.getData() instanceof Option) {
                     Option opt = (Option)item.getData();
                     // The editor is set here as well, in case no mouse move has reached this row
                     // first.
                     cellEditors[1] = optionsToControls.get(opt);
                     // A mouse-up in the name column toggles a boolean: a null or false value
                     // becomes true, and true becomes false.
                     if (opt.getOptionType() == EnumOptionType.BOOLEAN) {
                        Boolean val = (Boolean)opt.getValue();
                        // Goes through the cell modifier, so the change is written to the Option
                        // and the row is redrawn via propertiesChanged.
                        tableViewer.getCellModifier().modify(item, null, !Boolean.TRUE.equals(val));
                     }

                  }
               }
            }

         });

      }
   }

   class SessionOptionsWrapper {

      private SessionOptions sessionOptions;

      /**
       * Content providers to notify; being a set, it holds each provider once even if inputChanged
       * registers it again.
       */
      private Set<PropertiesContentProvider> changeListeners
      = new HashSet<PropertiesContentProvider>();

      public SessionOptionsWrapper(SessionOptions sessionOptions) {
         super();
         this.sessionOptions = sessionOptions;
      }

      public void addChangeListener(PropertiesContentProvider provider) {
         changeListeners.add(provider);
      }

      public void removeChangeListener(PropertiesContentProvider provider) {
         changeListeners.remove(provider);
      }

      public SessionOptions getSessionOptions() {
         return sessionOptions;
      }

      /**
       * Calls updateProperty on each registered provider, which redraws the changed option's row.
       */
      public void propertiesChanged(Option option) {
         for (PropertiesContentProvider provider: changeListeners) {
            provider.updateProperty(option);
         }
      }
   }

}
