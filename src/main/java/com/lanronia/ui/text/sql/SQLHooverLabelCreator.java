package com.lanronia.ui.text.sql;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteName;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.DatatypeProvider;
import com.lanronia.dbobject.core.FactoryDatatypeProvider;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.ui.text.sql.SQLHoverUtils.EnumHoverImageName;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.internal.text.html.HTMLPrinter;

/**
 * Builds the HTML hover text for a database object found in SQL. Links use the "extract:" scheme,
 * and their target is a run of "key=value;" pairs built from the NAME, TYPE, SCHEMA, CATALOG,
 * PACKAGE and SPECIFIC patterns.
 */
public class SQLHooverLabelCreator 
{
	/** This the HTML markup for bold text */
	private static final String HTML_BOLD = "<b>{0}</b>";
	/** This is the HTML markup for a link. {0} is the link key and {1} the caption */
	private static final String HTML_ANCHOR = "<a href=\"extract:{0}\">{1}</a>";
	/** HTML markup for the header in the HoverTip */
	private static final String HTML_HEADER = "<h1>{0}</h1>";
	
	// placeholder in IMAGE that insertHeader replaces with the image path
	private static final String IMAGE_TAG = "^image^";

	// this is the HTML markup for the header image, with fallbacks for older IE versions
	private static final String IMAGE = "<!--[if lte IE 6]><![if gte IE 5.5]><span style=\"filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" +
					IMAGE_TAG + "')\"></span><![endif]><![endif]--><!--[if !IE]>--><img src=\"" + IMAGE_TAG + "\"/><!--<![endif]--><!--[if gte IE 7]><img src=\"" +
					IMAGE_TAG + "\"/><![endif]-->";


	/** Defines the name key */
	private static final String NAME = "name={0};"; //$NON-NLS-1$
	/** Defines the type key */
	private static final String TYPE = "type={0};"; //$NON-NLS-1$
	/** Defines the schema key */
	private static final String SCHEMA = "schema={0};"; //$NON-NLS-1$
	/** Defines the catalog key */
	private static final String CATALOG = "catalog={0};"; //$NON-NLS-1$
	/** Defines the package key */
	private static final String PACKAGE = "package={0};"; //$NON-NLS-1$
	/** Defines the specific key */
	private static final String SPECIFIC = "specific={0};"; //$NON-NLS-1$
	
	  /** This is the model that defines the object */
	  private IETDatabaseObject model;
	  /** This is the content provider */
	  private IETDBContentProvider dbProvider;
	  
	  /** Whether the header contains an image */
	  private boolean hasImage;
	    
	  /**
	   * dbProvider may be null. In that case column datatypes are formatted with the Oracle
	   * datatype provider, and no links are built in the object path.
	   */
	  public SQLHooverLabelCreator(IETDatabaseObject model, IETDBContentProvider dbProvider)
	  {
	    this.model = model;
	    this.dbProvider = dbProvider;
	  }

	  /**
	   * Returns the correct HTML for the pertinent model data
	   * @return finished text in HTML
	   */
	  public String getDisplayText()
	  {
	    StringBuffer sb = new StringBuffer();
	    
	    startHtml(sb);
	    
	    String paragraph = "<p style=\"font-size: 0.7em; margin-left: 3px; margin-bottom: 1px; \" >";//$NON-NLS-1$
	    // {0} is the bold label and {1} the value, one line each.
	    MessageFormat formatter = new MessageFormat(paragraph + HTML_BOLD + " {1}<br>");//$NON-NLS-1$
	    
	    // Object type
	    appendObjectType(sb, formatter);
	    
	    if (model instanceof ETDatabaseColumnElement) 
	    {
	      // Column type
	      appendColumnType(sb, formatter);
	    }

	    // If it is a function or procedure, then we will append the parameter information
	    if ( model.getType() == EnumObjectType.FUNCTION || model.getType() == EnumObjectType.PACKAGEFUNCTION
	        || model.getType() == EnumObjectType.PROCEDURE || model.getType() == EnumObjectType.PACKAGEPROCEDURE)
	    {
	      // No <br> here, because the parameter value is a bullet list, which is already a block.
	      MessageFormat imageFormatter = new MessageFormat(paragraph + HTML_BOLD + " {1}");//$NON-NLS-1$
	      appendRoutineParameters(sb, imageFormatter);
	    }

	      // Object path
	    appendObjectPath(sb,formatter);
	    // Closes the page opened by insertPageProlog in startHtml.
	    HTMLPrinter.addPageEpilog(sb);
	    return sb.toString();
	  }
	  
	/**
	 * The header text becomes a link for procedures, packages, functions with a schema, and tables
	 * or views without an alias. Package routines link to their package, and everything else shows
	 * plain text.
	 */
	private void startHtml(StringBuffer buffer) 
	{
		// Offset 0 puts the prolog before anything already in the buffer. getDisplayText always
		// passes an empty buffer.
		HTMLPrinter.insertPageProlog(buffer, 0, SQLHoverUtils.getSQLHoverStyle()); 
		buffer.append("<font>");
		
		// the header text is clickable for non-builtin functions, procedures, packages and unaliased tables or views
		if ((model.getType() == EnumObjectType.FUNCTION && !isBuiltinFunction()) || model.getType() == EnumObjectType.PROCEDURE || model.getType() == EnumObjectType.PACKAGE ||
		    /* a table or view referenced without an alias */
		    model.getAlias() == null && (model.getType() == EnumObjectType.TABLE || model.getType() == EnumObjectType.VIEW))
		{
			// get the header link and set the text of the header
			insertHeader(buffer, getHeaderLink());
		}
		else if (model.getType() == EnumObjectType.PACKAGEFUNCTION || model.getType() == EnumObjectType.PACKAGEPROCEDURE)
		{
			insertHeader(buffer, getHeaderLinkForPackageObjects());
		}		
		else
		{
			// A non-empty alias is shown in place of the real name.
			String name = StringUtils.isEmpty(model.getAlias()) ? model.getName() : model.getAlias();
			insertHeader(buffer, name);
		}
	}

		
	/**
	 * Sets hasImage on every call, so hasImage() reflects the most recent header written.
	 */
	private void insertHeader(StringBuffer buffer, String info)
	{

		String imagePath = getImagePath();
		if (!StringUtils.isEmpty(imagePath))
		{
			hasImage = true;
			// we've got an image so add the HTML for it in front of the header text
			String imageWithPath = StringUtils.replace(IMAGE, IMAGE_TAG, imagePath);
			// The image markup holds single quotes, so it goes in as an argument and not as part
			// of the pattern. In a MessageFormat pattern, single quotes would be read as escapes.
			// The image sits inside the h1, in front of the header text.
			buffer.append(MessageFormat.format(HTML_HEADER, imageWithPath + info));
		}
		else
		{
			hasImage = false;
			
			buffer.append(MessageFormat.format(HTML_HEADER, info));
			
		}
		
	}

	private String getImagePath() 
	{
		SQLHoverUtils.EnumHoverImageName imageName;
		
		// A null type maps to -1, which no case matches, so it gets NONE. For the three cases that
		// test getAlias(), an aliased reference gets the alias image instead of the object's own
		// image.
		switch(model.getType() == null ? -1 : model.getType().getValue())
		{
			case 5:
			case 140:
				imageName = EnumHoverImageName.OBJECT_TYPE_DATABASE;
				break;
			case 57:
			case 100:
				imageName = EnumHoverImageName.OBJECT_TYPE_PROCEDURE;
				break;
			case 15:
			case 117:
				imageName = EnumHoverImageName.OBJECT_TYPE_FUNCTION;
				break;
			case 25:
				imageName = EnumHoverImageName.OBJECT_TYPE_PACKAGE;
				break;
			case 38:			
				if (model.getAlias() == null)
				{
					imageName = EnumHoverImageName.OBJECT_TYPE_TABLE;
				}
				else
				{
					imageName = EnumHoverImageName.OBJECT_TYPE_ALIAS;
				}			 
				break;
			case 45:
			    if (model.getAlias() == null)
                {
                    imageName = EnumHoverImageName.OBJECT_TYPE_VIEW;
                }
                else
                {
                    imageName = EnumHoverImageName.OBJECT_TYPE_ALIAS;
                }            
				break;
			case 68:
				imageName = EnumHoverImageName.OBJECT_TYPE_SCHEMA;
				break;
			case 61:
			    if (model.getAlias() == null)
                {
                    imageName = EnumHoverImageName.OBJECT_TYPE_COLUMN;
                }
                else
                {
                    imageName = EnumHoverImageName.OBJECT_TYPE_ALIAS;
                }
			    break;
			default:
				imageName = EnumHoverImageName.NONE;
				break;
		}
		
		return SQLHoverUtils.getHoverImagePath(imageName);
	}
	    
	/**
	 * This will return the correct HTML link from the given type & name
	 * @return String The resource link
	 */
	private String getHeaderLink()
	  {
	    StringBuffer objectPath = new StringBuffer();
	    // A null formatter makes appendObjectPath produce "key=value;" fragments for the link key
	    // instead of HTML lines.
	    appendObjectPath(objectPath, null);

	    String name = MessageFormat.format(NAME, model.getName());
	    // MessageFormat formats the number with the default locale. A value of 1000 or more would
	    // therefore contain grouping separators in the key.
	    String type = MessageFormat.format(TYPE, model.getType().getValue());


	    return MessageFormat.format(HTML_ANCHOR, 
	        (name //$NON-NLS-1$
	            + type + objectPath)
	            , model.getName());
	  }

  /**
   * This will format the link for the text on the header which is a link containing the Package Name, Schema and Element Type 
   * @return String<HTML> The resource link
   */
  private String getHeaderLinkForPackageObjects()
  {
    // Assumes a package routine's parent is a non-null ETDatabaseElement. The link key carries the
    // package name and schema with the routine's own type, while the caption is the routine name.
    ETDatabaseElement pack = (ETDatabaseElement)model.getParent();
    String name = MessageFormat.format(NAME, pack.getName());
    String type = MessageFormat.format(TYPE, model.getType().getValue());
    String schema = MessageFormat.format(SCHEMA, pack.getSchema());

    return MessageFormat.format(HTML_ANCHOR, name + type + schema, model.getName());
  }
	    
	    
  /**
	 * Appends info about the object type to a StringBuffer
	 * @param buffer StringBuffer to append to
	 * @param format The MessageFormat object that will be used to format the HTML
	 */
	private void appendObjectType(StringBuffer buffer, MessageFormat format)
	{
      StringBuffer objectTypeBuffer = new StringBuffer();
      // getObjectType falls back to the first resolution when the model has no type. With neither,
      // no type text is shown.
      ETElementTypeEnum objectType = getObjectType() == null ? null : ETElementTypeEnum.getEnum(getObjectType().getType());
      if (objectType != null)
      {
        if (objectType == ETElementTypeEnum.PACKAGEFUNCTION)
        {
          objectTypeBuffer.append(Messages.SQLHooverLabelCreator_packageFunction);
        }
        else if (objectType == ETElementTypeEnum.PACKAGEPROCEDURE)
        {
          objectTypeBuffer.append(Messages.SQLHooverLabelCreator_packageProcedure);
        }
        else
        {
          objectTypeBuffer.append(objectType.getName());
        }
      }

      /* if the alias exists then add alias */
      if (model.getAlias() != null)
      { 
        // The space only separates the alias marker from type text that is already there.
        if (objectTypeBuffer.length() > 0)
          objectTypeBuffer.append(' ');

        objectTypeBuffer.append(Messages.HoverLabelElements_alias);
      }

      StringBuffer formattedString = new StringBuffer(); 
      format.format(new Object[] {Messages.HoverLabelElements_objectType, objectTypeBuffer}, formattedString, null);
      buffer.append(formattedString);
    }

    /**
     * Appends info about the datatype of a column to a StringBuffer
     * @param buffer StringBuffer to append to
     * @param formatter The MessageFormat object that will be used to format the HTML 
     */
    private void appendColumnType(StringBuffer buffer, MessageFormat formatter)
    {
      Column column = getColumn();
      if (column != null)
      {
        String datatypeText = null;

        if (dbProvider == null)
        {
          // Without a provider, the datatype text always uses Oracle formatting and quoting.
          DatatypeProvider datatypeProvider = FactoryDatatypeProvider.create(EnumServerType.ORACLE);
          ServerIdentifier sid = new ServerIdentifier();
          sid.setServerType(EnumServerType.ORACLE);
          QuoteName quoteName = QuoteNameFactory.create(sid);
          datatypeText = datatypeProvider.formatDatatype(column, quoteName, false);
        }
        else
        {
          datatypeText = dbProvider.getDatatypeDescription(column);  
        }


        // A null or empty description adds no datatype line at all.
        if(datatypeText != null && StringUtils.isNotEmpty(datatypeText))
        {
          StringBuffer formattedString = new StringBuffer(); 

          formatter.format(new Object[] {Messages.HoverLabelElementsl_columnType, datatypeText}, formattedString, null);
          buffer.append(formattedString);
        }
      }
    }

    /**
     * If the model is a routine, add its parameters as a bulleted list
     * @param buffer StringBuffer to append to
     * @param formatter The MessageFormat object that will be used to format the HTML
     */
    private void appendRoutineParameters(StringBuffer buffer, MessageFormat formatter)
    {
      ETDatabaseElement routineModel = (ETDatabaseElement) model;

      List<ETDatabaseColumnElement> children = routineModel.getChildren();

      // Null children show the "not available" text. An empty list still produces an empty bullet
      // list.
      String params = Messages.SQLHooverLabelCreator_notAvailable;

      if (children != null)
        params = getParameterBulletedList(children);      

      StringBuffer formattedString = new StringBuffer();

      formatter.format(new Object[] {Messages.HoverLabelElementsl_parameters, params}, formattedString, null);
      buffer.append(formattedString);
    }

    /**
     * This will construct an object path
     * @param buffer StringBuffer to append to
     * @param formatter The MessageFormat object that will be used  to format the HTML
     */
    private void appendObjectPath(StringBuffer buffer, MessageFormat formatter)
    {
      // Two modes: with a formatter this appends HTML lines, and with null it appends link-key
      // fragments. The real-name entry appears only when both the alias and the name are
      // non-empty.
      StringBuffer pathBuffer = new StringBuffer();

      String alias = model.getAlias();
      String realName = model.getName();

      // Check for alias, link it properly
      if (!(StringUtils.isEmpty(alias) || StringUtils.isEmpty(realName)))
      {
        // Create the link for the alias
        if (dbProvider != null) 
        {
          String type = MessageFormat.format(TYPE, model.getType().getValue());
          StringBuffer path = new StringBuffer();
          if (model instanceof ETDatabaseElement)
            createPathForDatabaseObjects(path);

          String name = MessageFormat.format(NAME, realName);
          // aliased columns are not linked
          if (model.getType() != EnumObjectType.COLUMN || model.getAlias() == null)
          {
              realName = MessageFormat.format(HTML_ANCHOR, name + type + path, realName);
          }
        }
        if (formatter != null)
          formatter.format(new Object[] {Messages.HoverLabelElementsl_realName, realName}, pathBuffer, null);
        else
          pathBuffer.append(MessageFormat.format(NAME, realName));
      }

      // Columns take their path from the parent table or view. Other database elements take it
      // from their own catalog and schema.
      if (model instanceof ETDatabaseColumnElement)
      {
        createPathForColumns(formatter, pathBuffer);
      }
      else if (model instanceof ETDatabaseElement)
      {
        if (formatter != null)
          createPathForDatabaseObjects(formatter, pathBuffer);
        else 
          createPathForDatabaseObjects(pathBuffer);
      }

      buffer.append(pathBuffer);
    }

    /**
     * Returns a Column object populated with info from the parser object 
     * @return Column object corresponding to the parser object 
     */
    private Column getColumn()
    {
      Column column = null;

      // This cast holds because getDisplayText calls it only for ETDatabaseColumnElement models.
      ETDatabaseColumnElement columnModel = (ETDatabaseColumnElement) model;

      if (columnModel.getDatatypeName() != null) 
      {
        Datatype datatype = (Datatype) FactoryObjectRoot.create(EnumObjectType.DATATYPE);
        // The datatype name is upper-cased, so for example "varchar2" is shown as "VARCHAR2".
        datatype.setName(columnModel.getDatatypeName().toUpperCase());

        // Must be set so the size, scale & precision will be printed
        datatype.setFormatWithPrecision(Boolean.TRUE); 
        datatype.setFormatWithScale(Boolean.TRUE);
        datatype.setFormatWithSize(Boolean.TRUE);

        column = (Column) FactoryObjectRoot.create(EnumObjectType.COLUMN,
            model.getName(), null);

        column.setPrecision(columnModel.getPrecision());
        column.setScale(columnModel.getScale());
        column.setSize(columnModel.getSize());
        column.setColumnNumber(columnModel.getPosition());
        column.setDatatype(datatype);
      }

      return column;
    }

    /**
     * This will check to ensure that the model has a valid EnumObjectType.
     * If the model has a null type just get the first resolution that is found
     * and use it.
     * @return EnumObjectType
     */
    private EnumObjectType getObjectType()
    {
      EnumObjectType objectType =  model.getType();


      // If at this point we have not resolved the model then just use the first resolution we find
      if (objectType == null && model  instanceof ETDatabaseElement)
      {
        ETDatabaseElement dbElem = (ETDatabaseElement)model;
        ETDatabaseElement[] resolutions = dbElem.getResolutions();

        if (resolutions != null && resolutions.length > 0)
          objectType = resolutions[0].getType();
      }

      return objectType;
    }

    /**
     * Creates the path of an object that has a parent - Table, View, Function, etc
     *
     * This method is used by appendObjectPath
     * @param sb StringBuffer to append to
     */
    private void createPathForDatabaseObjects(StringBuffer sb)
    {
      // Tables, Views, Macros, Functions, Procedures, etc will have a catalog or schema
      ETDatabaseElement dbElem = (ETDatabaseElement) model;
      String catalogText = dbElem.getCatalog();
      String schemaText = dbElem.getSchema();
      String specificText = dbElem.getSpecific();

      // Only package functions and procedures have a package as parent
      if (getObjectType() == EnumObjectType.PACKAGEFUNCTION ||
          getObjectType() == EnumObjectType.PACKAGEPROCEDURE)
      {
        ETDatabaseElement parent = (ETDatabaseElement) model.getParent();

        if (parent != null && !StringUtils.isEmpty(parent.getName()))
        {
          sb.append(MessageFormat.format(PACKAGE, parent.getName()));
        }
      }

      if (!StringUtils.isEmpty(schemaText))
      {
        sb.append(MessageFormat.format(SCHEMA, schemaText));   
      }
      if (!StringUtils.isEmpty(catalogText))
      {
        sb.append(MessageFormat.format(CATALOG, catalogText));
      }
      if (!StringUtils.isEmpty(specificText))
      {
        sb.append(MessageFormat.format(SPECIFIC, specificText));                                            
      }
    }

    private void createPathForDatabaseObjects(MessageFormat formatter, StringBuffer sb)
    {
      // Tables, Views, Macros, Functions, Procedures, etc will have a catalog or schema
      ETDatabaseElement dbElem = (ETDatabaseElement) model;
      String catalogText = dbElem.getCatalog();
      String schemaText = dbElem.getSchema();

      // Only package functions and procedures have a package as parent
      if (getObjectType() == EnumObjectType.PACKAGEFUNCTION ||
          getObjectType() == EnumObjectType.PACKAGEPROCEDURE)
      {
        ETDatabaseElement parent = (ETDatabaseElement) model.getParent();

        if (parent != null && !StringUtils.isEmpty(parent.getName()))
        {
          // Formats straight into sb, so the package line precedes the schema and catalog lines.
          formatter.format(new Object[] {Messages.HoverLabelElementsl_package, getPackageLink(sb)}, sb, null);
        }
      }

      if (!StringUtils.isEmpty(schemaText))
      { 
        formatter.format(new Object[] {Messages.HoverLabelElementsl_schema, schemaText}, sb, null);
      }
      if (!StringUtils.isEmpty(catalogText))
      {
        formatter.format(new Object[] {Messages.HoverLabelElementsl_catalog, catalogText}, sb, null);
      }
    }

    private String getPackageLink(StringBuffer buffer)
    {
        ETDatabaseElement pack = (ETDatabaseElement)model.getParent();
        
        String name = MessageFormat.format(NAME, pack.getName());
        // This link uses the package's own type, not the routine's.
        String type = MessageFormat.format(TYPE, pack.getType().getValue());
        String schema = MessageFormat.format(SCHEMA, pack.getSchema());

        return MessageFormat.format(HTML_ANCHOR, name + type + schema, pack.getName());                   
    }
    
    /**
     * Appends the information about a column
     *
     * @param sb the StringBuffer we will append to.
     * @param formatter This will format the text with the correct HTML for display
     */
    private void createPathForColumns(MessageFormat formatter, StringBuffer sb)
    {
      // A Column should always have a parent - Table or View
      // and if it has a parent then it MIGHT have a catalog, schema info
      ETDatabaseElement parent = (ETDatabaseElement) model.getParent();


      // Check if the parent has a name, if it does not then it is
      // a Derived Table Reference.  We do that by using the SmartName instead
      // of looking directly at the value of getName();
      String tableText = StringUtils.isNotEmpty(parent.getName()) ? parent.getName() : parent.getSmartName();

      if (StringUtils.isNotEmpty(tableText))
      {
        if (formatter != null)
        {
          // We have a parent and it is not a Derived Reference, so create a link
          if (!tableText.equals(parent.getAlias()) && dbProvider != null) 
          {
            String name = MessageFormat.format(NAME, tableText);
            String type = MessageFormat.format(TYPE, parent.getType().getValue());
            StringBuffer path = new StringBuffer();
            // Recursing with a null formatter skips the table label and yields only the catalog
            // and schema key fragments for the link.
            createPathForColumns(null,path);

            tableText = MessageFormat.format(HTML_ANCHOR, name + type + path, tableText);
          }
          String parentLabel = parent.getType() == EnumObjectType.VIEW ? 
              Messages.HoverLabelElementsl_parentView : Messages.HoverLabelElementsl_parentTable;

              formatter.format(new Object[] {parentLabel, tableText}, sb, null);
        }
      }

      StringBuilder catalogSchemaLabel = new StringBuilder();
      StringBuilder catalogSchemaValue = new StringBuilder();

      String schemaText = parent.getSchema();
      if (StringUtils.isNotEmpty(schemaText))
      {
        catalogSchemaLabel.append(Messages.HoverLabelElementsl_schema);
        catalogSchemaValue.append(schemaText);
      }
      String catalogText = parent.getCatalog();
      if (StringUtils.isNotEmpty(catalogText))
      {
        // count back on the size of the label's StringBuilder if the size is over 0
        if (catalogSchemaLabel.length() > 0)
          catalogSchemaLabel.deleteCharAt(catalogSchemaLabel.length() - 1);

        // Checked again because the deletion can leave the label empty, and then no slash is
        // wanted.
        if (catalogSchemaLabel.length() > 0)
        {
          catalogSchemaLabel.append('/');
          catalogSchemaValue.append('/');
        }
        catalogSchemaLabel.append(Messages.HoverLabelElementsl_catalog);
        catalogSchemaValue.append(catalogText);
      }
      if (catalogSchemaLabel.length() > 0 )
      {
        if (formatter != null)
          formatter.format(new Object[] {catalogSchemaLabel, catalogSchemaValue}, sb, null);
        else
        {
          // In key mode the catalog key comes before the schema key. createPathForDatabaseObjects
          // appends them the other way round.
          sb.append(!StringUtils.isEmpty(catalogText) ? MessageFormat.format(CATALOG, catalogText) : "");
          sb.append(!StringUtils.isEmpty(schemaText) ? MessageFormat.format(SCHEMA, schemaText) : "");
        }
      }
    }

    /**
     * This will create a bulleted list of all of the parameters. Each bullet will contain the parameter type and name
     * @param parameters Collection containing all of the parameters 
     * @return String containing the formatted bullet list 
     */
    private String getParameterBulletedList(java.util.List<ETDatabaseColumnElement> parameters)
    {
      StringBuffer text = new StringBuffer();

      HTMLPrinter.startBulletList(text);

      for (ETDatabaseColumnElement param : parameters)
      {

        HTMLPrinter.addBullet(text, "");

        // A null datatype becomes an empty string, not an exception. A datatype "number" with name
        // ID gives "NUMBER<b> ID</b>".
        text.append(StringUtils.defaultString(param.getDatatypeName()).toUpperCase() + 
            MessageFormat.format(HTML_BOLD, ' ' + param.getName()));
      }
      HTMLPrinter.endBulletList(text);

      return text.toString();
    }
    
    /**
     * Stays false until a display text has been built.
     */
    protected boolean hasImage()
    {
    	return hasImage;
    }
    
    /**
     * This will determine if the given model is a built in function and will return either true or false based on this
     * @return boolean true if it's a built in function, false otherwise
     */
    private boolean isBuiltinFunction()
    {
    	// Counts as built-in only for a FUNCTION whose schema is null; an empty schema string does
    	// not count. The cast requires an ETDatabaseElement model, and startHtml reaches this only
    	// after the type test has passed.
    	boolean hoverEnabled = false;
    	ETDatabaseElement dbElem = (ETDatabaseElement) model;
    
    	if (dbElem.getType() == EnumObjectType.FUNCTION && dbElem.getSchema() == null)
    	{
    		hoverEnabled = true;
    	}

    	return hoverEnabled;
	}
}
