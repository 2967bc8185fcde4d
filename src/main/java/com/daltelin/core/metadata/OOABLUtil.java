/*
 * Checks whether names, file names, class names and dotted qualified names are acceptable, and
 * turns parsed declarations (methods, constructors, events, properties and their parameters) into
 * metadata info objects. Those info objects can then be turned into the simpler reflect-style
 * Parameter and MethodInfo arrays. Return, property and parameter types are resolved the same way
 * each time: a built-in type lookup first, then the code model resolved against the declaration's
 * compilation unit, then the raw name. All members are static and share no state.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.ParameterInfo;
import com.daltelin.core.metadata.impl.PropertyInfo;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;

import java.util.ArrayList;
import java.util.List;

public class OOABLUtil 
{
	/**
	 * A name is rejected when it begins with a run of digits, commas or hyphens, or contains any
	 * character of the second class anywhere, whitespace included.
	 */
	public static final String NAME_MATCH = "[0-9,-]+.*|.*[\\\\,:,;,\\$,!,*,&,@,?,#,%,\\^,*,\\[,\\],{,},\\(,\\),<,>,+,=,/,\\,`,., ,\",\\s,~,',|].*";
	/**
	 * Like NAME_MATCH, but it also rejects a leading '<' or '>', and it allows spaces, '<', '>',
	 * '+' and '?' inside, so generic forms such as A<B>+C reach the bracket checks in
	 * isValidClassName.
	 */
	public static final String CLASS_NAME_MATCH = "[0-9,-,<,>]+.*|.*[\\\\,:,;,\\$,!,*,&,@,#,%,\\^,*,\\[,\\],{,},\\(,\\),=,/,\\,`,.,\",~,',|].*";
	/**
	 * Matches when the first character is not in the class; isValidQualifiedName applies it to
	 * each segment before the last one, so an empty segment fails too.
	 */
	public static final String SEGMENT_NAME_MATCH = "[^\\\\,:,;,\\$,!,*,&,@,#,%,\\^,*,\\[,\\],{,},\\(,\\),<,>,+,=,/,\\,`,., ,\",\\s,~,'].*";
	/**
	 * Matches any name that contains at least one listed character; isFileNameMatch treats such a
	 * match as invalid.
	 */
	public static final String FILE_NAME_MATCH = ".*[\\,/,\",\\*,<,>,\\[,\\],{,},\\(,\\),:,\\?,\\|]+.*";
	
	public static boolean isValid(String name)
	{
		// A regex match means a forbidden character is present, so a match turns into false.
		if (name == null || name.matches(NAME_MATCH)) 
			return false;
		return true;
	}
	
	public static boolean isFileNameMatch(String fileName)
	{
		if (fileName == null || fileName.matches(FILE_NAME_MATCH)) 
			return false;
		return true;
	}
	
	public static boolean isValidClassName(String name)
	{
		boolean isValid = (name != null && !name.matches(CLASS_NAME_MATCH));
		
		if (isValid) 
		{
			// Removes whitespace right after '<' and right before '>', so "A< B >" is checked as
			// "A<B>".
			name = name.replaceAll("<(\\s)*", "<").replaceAll("(\\s)*>", ">");
			// Depth of the open '<' brackets; it must never go below zero and must end at zero.
			int count = 0;
			
			for (int i = 0; i < name.length(); i++)
			{
				char c = name.charAt(i);
				switch(c)
			    {
			    case '<':
			    	// An empty pair "<>" is rejected.
			    	if (i + 1 < name.length() && name.charAt(i + 1) == '>')
			    		return false;
			    	count++;
			    	break;
			    case '+':
			    	// A '+' must sit between a closing '>' and another character, e.g. the '+' in
			    	// "A<B>+C". Because the last index is excluded, the charAt(i + 1) below stays
			    	// in range.
			    	if (i == 0 || i == name.length() - 1 || name.charAt(i - 1) != '>')
			    		return false;
			    	if (name.charAt(i + 1) == '>' || name.charAt(i + 1) == '<')
			    		return false;
			    	break;
			    
			    case '>':
			    	if (count < 1)
			    		return false;
			    	count--;
			    	// After a '>' only another '>' or a '+' may follow, e.g. "A<B<C>>" or
			    	// "A<B>+C".
			    	if (i + 1 < name.length() && 
			    			(name.charAt(i + 1) != '+' && name.charAt(i + 1) != '>'))
			    		return false;
			    	break;
			    case ' ':
			    	return false;
			    default:
			    	break;
			    }
			}
			
			// Trace of "A<B>+C": '<' raises count to 1, '>' lowers it to 0, '+' passes, so the
			// result is true. "A<B" ends at count 1 and is rejected.
			isValid = count == 0;
		}
		
		return isValid;
	}
	
	public static boolean isValidQualifiedName(String qualifiedName)
	{
		if (qualifiedName != null)
		{
			if (qualifiedName.startsWith(".") || qualifiedName.endsWith("."))
				return false;
			
			// "a.b.C<D>" splits into "a", "b" and "C<D>". A leading or trailing dot is rejected
			// above, and "a..b" gives an empty segment that fails SEGMENT_NAME_MATCH.
			String[] segments = qualifiedName.split("[.]");
			if (segments.length >  0)
			{
				if (segments.length > 1)
				{
					for (int i = 0; i < segments.length - 1; i++)
					{
						if (!segments[i].matches(SEGMENT_NAME_MATCH))
							return false;
						
						if (segments[i].startsWith(" ") ||
								segments[i].endsWith(" "))
							return false;
					}
				}
				
				// Only the last segment may use generic brackets, so it goes through the full
				// class-name check.
				return isValidClassName(segments[segments.length - 1]);
			}
		}
		
		return false;
	}
	
	// Maps an AST access modifier token to a numeric access level
	public static int getAccessModifier(int accessModifier)
	{
		// Token 296 maps to 1 and token 294 to 0. Token 295 and every other value map to 2.
		// getProperty treats 0, the same token getAccessMode maps to PRIVATE, as an accessor that
		// cannot be used.
		switch (accessModifier)
		{
			case 296:
				return 1;
			case 294:
				return 0;
			case 295:
				return 2;
			default:
				return 2;
		}
	}
	
	public static IMethodInfo getMethod(CallableDeclaration declaration, ICodeModel codeModel)
	{
		com.daltelin.core.metadata.impl.MethodInfo methodInfo = null;
		// Null is returned both for a null declaration and for one carrying the "<Non-standard
		// name>" placeholder name.
		if (declaration == null || "<Non-standard name>".equals(declaration.getName()))
			return methodInfo;
		
		ICompilationUnit cu = declaration.getCompilationUnit();
		methodInfo = new com.daltelin.core.metadata.impl.MethodInfo(null);
		methodInfo.setName(declaration.getName());
		
		methodInfo.setConstructor(declaration instanceof ConstructorDeclaration);
		
		methodInfo.setStatic(declaration.isStatic());
		methodInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));
		
		String returnType = declaration.getReturnType();
		IDataType dataType = null;
		if (returnType != null)
		{
			// A built-in type is used as it is. Otherwise the name is resolved through the code
			// model to its full name when possible, and a data type is created from the result, or
			// from the raw name when it cannot be resolved.
			dataType = DataTypes.getDataType(returnType);
			if (dataType == null)
			{
				if (codeModel != null && cu != null)
				{
					ITypeInfo typeInfo = codeModel.getType(returnType, cu);
					if (typeInfo != null)
						returnType = typeInfo.getFullName();
				}
				dataType = DataTypes.createDataType(returnType);
			}
		}
		else
		{
			// A declaration with no return type is given VOID.
			dataType = DataTypes.VOID;
		}
		methodInfo.setReturnType(dataType, declaration.getExtent());
		methodInfo.setFinal(isFinal(declaration));
		methodInfo.setOverride(declaration.isOverride());
		if (declaration instanceof MethodDeclaration)
			methodInfo.setAbstract(((MethodDeclaration)declaration).isAbstract());
		// The new MethodInfo is passed as the parent, so each ParameterInfo is created with this
		// method as its owner.
		methodInfo.setParameters(getParameterInfos(
				declaration.getParameters(), methodInfo, codeModel));
		
		return methodInfo;
	}
	
	/**
	 * Follows the same path as getMethod and adds delegate handling.
	 */
	public static IEventInfo getEvent(EventDeclaration declaration, ICodeModel codeModel)
	{
		com.daltelin.core.metadata.impl.EventInfo eventInfo = null;
		if (declaration == null || "<Non-standard name>".equals(declaration.getName()))
			return eventInfo;
		
		ICompilationUnit cu = declaration.getCompilationUnit();
		eventInfo = new com.daltelin.core.metadata.impl.EventInfo(null);
		eventInfo.setName(declaration.getName());
		
		eventInfo.setStatic(declaration.isStatic());
		eventInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));
		
		String returnType = declaration.getReturnType();
		IDataType dataType = null;
		if (returnType != null)
		{
			dataType = DataTypes.getDataType(returnType);
			if (dataType == null)
			{
				if (codeModel != null && cu != null)
				{
					ITypeInfo typeInfo = codeModel.getType(returnType, cu);
					if (typeInfo != null)
						returnType = typeInfo.getFullName();
				}
				dataType = DataTypes.createDataType(returnType);
			}
		}
		else
		{
			dataType = DataTypes.VOID;
		}
		eventInfo.setReturnType(dataType, declaration.getExtent());
		String delegateName = declaration.getDelegateName();
		IDataType delegateDataType = null;
		// A non-empty delegate name marks the event as delegate-based, and its type is resolved
		// like a return type. Otherwise the event is marked as defined by its own signature.
		if (delegateName != null && delegateName.length() != 0)
		{
			eventInfo.setDelegate(true);
			ITypeInfo delegateType = codeModel != null ? codeModel.getType(delegateName, cu) : null;
			if (delegateType != null)
				delegateDataType = DataTypes.createDataType(delegateType.getFullName());
			else
				delegateDataType = DataTypes.createDataType(delegateName);
			eventInfo.setDelegateDataType(delegateDataType);
		}
		else
			eventInfo.setSignature(true);
		eventInfo.setFinal(isFinal(declaration));
		eventInfo.setOverride(declaration.isOverride());
		if (declaration instanceof EventDeclaration)
			eventInfo.setAbstract(((EventDeclaration)declaration).isAbstract());
		eventInfo.setParameters(getParameterInfos(
				declaration.getParameters(), eventInfo, codeModel));
		
		return eventInfo;
	}
	
	public static IPropertyInfo getProperty(PropertyDeclaration declaration, ICodeModel codeModel)
	{
		PropertyInfo propertyInfo = null;
		if (declaration == null || "<Non-standard name>".equals(declaration.getName()))
			return propertyInfo;
		
		propertyInfo = new PropertyInfo(null);
		propertyInfo.setName(declaration.getName());
		
		TypeName typeName = declaration.getDataType();
		// A null type name gives VOID, as getDataType shows.
		IDataType dataType = getDataType(typeName, codeModel);
		
		propertyInfo.setDataType(dataType);
		// Static and global are taken from whether a first-level child node with the given token
		// exists. No-undo uses getChild instead.
		propertyInfo.setStatic(declaration.getChildFirstLevel(
				331) != null);
		propertyInfo.setGlobal(declaration.getChildFirstLevel(
				508) != null);
		propertyInfo.setExtent(declaration.getExtent());
		propertyInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));
		propertyInfo.setNoUndo(declaration.getChild(506) != null);
		propertyInfo.setAbstract(declaration.isAbstract());
		propertyInfo.setOverride(declaration.isOverride());
		
		List<IASTNode> cNodes = new ArrayList<IASTNode>(declaration.getChildren()); 
		// Only the get and set PropertyMethod children are looked at, matched by name with case
		// ignored. A property with no accessor keeps PropertyInfo's own read and write settings.
		for (IASTNode node : cNodes)
		{
			if (node instanceof PropertyMethod)
			{
				PropertyMethod method = (PropertyMethod)node;
				if ("get".equalsIgnoreCase(method.getName()))
				{
					// Readable unless the get accessor's modifier maps to 0 in getAccessModifier.
					propertyInfo.setCanRead(
							getAccessModifier(method.getAccessModifier()) != 0);
					propertyInfo.setGetAccessMode(getAccessMode(method.getAccessModifier()));
				}
				else if ("set".equalsIgnoreCase(method.getName()))
				{
					propertyInfo.setCanWrite(
							getAccessModifier(method.getAccessModifier()) != 0);
					propertyInfo.setSetAccessMode(getAccessMode(method.getAccessModifier()));
				}
			}
		}

		return propertyInfo;
	}
	
	private static boolean isFinal(IASTNode node)
	{
		if (node == null)
			return false;
		
		// Final is taken from whether a first-level child with token 360 exists.
		if (node.getChildFirstLevel(360) != null)
			return true;
		
		return false;
	}
	
	private static AccessMode getAccessMode(int accessModifier)
	{
		// 294 maps to PRIVATE and 296 to PROTECTED. Any other value, including 295, maps to
		// PUBLIC.
		switch (accessModifier)
		{
		case 294:
			return AccessMode.PRIVATE;
		case 296:
			return AccessMode.PROTECTED;
		default:
			return AccessMode.PUBLIC;
		}
	}

	/**
	 * A null or empty list gives an empty array. A null element gives a null entry, since
	 * getParameterInfo returns null for it.
	 */
	public static IParameterInfo[] getParameterInfos(List<? extends IParameter> parameterList,
			ICodeElementInfo parentCodeElementInfo, ICodeModel codeModel)
	{
		List<IParameterInfo> parameterInfoList = new ArrayList<IParameterInfo>();
		
		if (parameterList != null && !parameterList.isEmpty())
		{
			int paramNumber = 0;
			for (IParameter parameter : parameterList)
			{
				parameterInfoList.add(getParameterInfo(parameter, parentCodeElementInfo,
						paramNumber, codeModel));
				
				// The zero-based position is passed along so unnamed parameters get a default
				// name.
				paramNumber++;
			}
		}
		
		return parameterInfoList.toArray(new IParameterInfo[parameterInfoList.size()]);		
	}

	/**
	 * Never returns null; the fallback order ends with VOID.
	 */
	private static IDataType getDataType(TypeName typeName, ICodeModel codeModel)
	{
		IDataType dataType = null;
		if (typeName == null)
			return DataTypes.VOID;

		String qualifiedTypeName = typeName.getQualifiedName();

		// Type kind 356 skips the built-in lookup and goes straight to the code model.
		if (typeName.getTypeKind() != 356)
			dataType = DataTypes.getDataType(qualifiedTypeName);

		if (dataType == null)
		{
			ICompilationUnit cu = typeName.getCompilationUnit();
			if (codeModel != null && cu != null)
			{
				// For example, "Foo" resolved in this compilation unit to a type with full name
				// "pkg.Foo" gives a data type created from "pkg.Foo".
				ITypeInfo typeInfo = codeModel.getType(qualifiedTypeName, cu);
				if (typeInfo != null)
					dataType = DataTypes.createDataType(typeInfo.getFullName());
			}
		}

		if (dataType == null)
			dataType = DataTypes.createDataType(qualifiedTypeName);

		if (dataType == null)
			dataType = DataTypes.VOID;

		return dataType;
	}
	
	public static IParameterInfo getParameterInfo(IParameter parameter, 
			ICodeElementInfo parentCodeElementInfo, int paramNumber, ICodeModel codeModel)
	{
		ParameterInfo parameterInfo = null;
		
		if (parameter != null)
		{
			parameterInfo = new ParameterInfo(parentCodeElementInfo);
			
			TypeName typeName = parameter.getDataType();
			String typeNameStr = "";
			if (typeName != null)
			{
				typeNameStr = typeName.getName();
			}
			String paramName = parameter.getName();
			
			// A missing or blank name becomes "p" plus the position, so the third unnamed
			// parameter becomes "p2".
			if (paramName == null || "".equals(paramName.trim()))
				paramName = new StringBuilder("p")
					.append(paramNumber).toString();

			ParameterMode parameterMode = getParameterMode(parameter.getMode());

			// The resolved type is overwritten below when the short type name is one of the table,
			// dataset, buffer or handle keywords, compared with case ignored. A null TypeName
			// leaves typeNameStr empty, so none of them match.
			IDataType dataType = getDataType(typeName, codeModel);
			
			ParameterType parameterType = ParameterType.VARIABLE;
				
			if ("BUFFER".equalsIgnoreCase(typeNameStr))
			{
				parameterType = ParameterType.BUFFER;
				dataType = DataTypes.INVALID;
				// A buffer parameter is always forced to INPUT_OUTPUT, whatever mode was declared.
				parameterMode = ParameterMode.INPUT_OUTPUT;
			}
			else if ("DATASET-HANDLE".equalsIgnoreCase(typeNameStr))
			{
				parameterType = ParameterType.DATASET;
				dataType = DataTypes.HANDLE;
			}
			else if ("TABLE-HANDLE".equalsIgnoreCase(typeNameStr))
			{
				parameterType = ParameterType.TABLE;
				dataType = DataTypes.HANDLE;
			}
			else if ("TABLE".equalsIgnoreCase(typeNameStr))
			{
				parameterType = ParameterType.TABLE; 
				dataType = DataTypes.INVALID;

			}
			else if ("DATASET".equalsIgnoreCase(typeNameStr))
			{
				parameterType = ParameterType.DATASET;
				dataType = DataTypes.INVALID;
			}
				
			parameterInfo.setParameterType(parameterType);
			parameterInfo.setDataType(dataType);
			
			parameterInfo.setName(paramName);
			parameterInfo.setExtent(parameter.getExtent());
			parameterInfo.setParameterMode(parameterMode);
		}
		return parameterInfo;
	}

	private static ParameterMode getParameterMode(int parameterMode)
	{
		switch (parameterMode)
		{
		// Token 233 maps to OUTPUT and 517 to INPUT_OUTPUT. Anything else maps to INPUT. getMode
		// checks the same tokens.
		case 233:
			return ParameterMode.OUTPUT;
		case 517:
			return ParameterMode.INPUT_OUTPUT;
		default:
			return ParameterMode.INPUT;
		}
	}
	
	public static String getMode(ArgumentDeclaration argument)
	{
		if (argument != null)
		{
			// Checked as first-level children of the argument node. A null argument gives an empty
			// string.
			if (argument.getChildFirstLevel(233) != null)
			{
				return "OUTPUT";
			}
			else if (argument.getChildFirstLevel(517) != null)
			{
				return "INPUT-OUTPUT";
			}
			else
			{
				return "INPUT";
			}
		} else {
			return "";
		}
	}
	
	public static com.daltelin.core.reflect.IParameter[] getParameters(IParameterInfo[] parametersInfos)
	{
		List<com.daltelin.core.reflect.IParameter> parameters = null;
		
		// Null or empty input gives an empty array. Null elements are dropped, so the result can
		// be shorter than the input.
		if (parametersInfos != null && parametersInfos.length > 0)
		{
			parameters = new ArrayList<com.daltelin.core.reflect.IParameter>(parametersInfos.length);
			
			for (IParameterInfo element : parametersInfos)
			{
				com.daltelin.core.reflect.IParameter parameter = getParameter(element);
				if (parameter != null)
					parameters.add(parameter);
			}
		}
		
		return parameters == null ? 
				new com.daltelin.core.reflect.IParameter[0] :
					parameters.toArray(new com.daltelin.core.reflect.IParameter[parameters.size()]);
	}

	
	private static com.daltelin.core.reflect.IParameter getParameter(IParameterInfo parameterInfo)
	{
		Parameter parameter = null;
		
		if (parameterInfo != null)
		{
			String name = parameterInfo.getName();
			// The info's data type and mode must not be null here; only their names are passed on.
			String dataType = parameterInfo.getDataType().getDataTypeName();
			String mode = parameterInfo.getMode().getName();
			// The four-argument constructor sets isClassDataType when the type name is not a
			// built-in DataTypes entry.
			parameter = new Parameter(name, dataType, mode,
					parameterInfo.getExtent());
			// Needed because that constructor always starts with VARIABLE.
			parameter.setParameterType(parameterInfo.getParameterType());
		}
		return parameter;
	}
	
	/**
	 * Every info is converted, constructors included, in input order. Null or empty input gives an
	 * empty array.
	 */
	public static MethodInfo[] getMethods(IMethodInfo[] methodInfos)
	{
		List<MethodInfo> methods = null;
		
		if (methodInfos != null && methodInfos.length > 0)
		{
			methods = new ArrayList<MethodInfo>();
			
			for (IMethodInfo info : methodInfos)
			{
				methods.add(getMethod(info));
			}
		}
		
		return methods == null ? 
				new MethodInfo[0] :
					methods.toArray(new MethodInfo[methods.size()]);
	}

	/**
	 * Overload of the declaration-based getMethod: it reads an existing IMethodInfo, and the
	 * extent comes from the info's return type.
	 */
	private static MethodInfo getMethod(IMethodInfo methodInfo)
	{
		MethodInfo method = new MethodInfo(methodInfo.getName());
		method.setReturnType(methodInfo.getReturnType().getDataType().getDataTypeName());
		method.setParameters(getParameters(methodInfo.getParameters()));
		method.setExtent(methodInfo.getReturnType().getExtent());
		method.setMode(methodInfo.getAccessMode().getMode());
		method.setFinal(methodInfo.isFinal());
		method.setStatic(methodInfo.isStatic());
		return method;
	}
	
	public static Constructor[] getConstructors(IMethodInfo[] methodInfos)
	{
		List<MethodInfo> methods = null;
		
		if (methodInfos != null && methodInfos.length > 0)
		{
			methods = new ArrayList<MethodInfo>();
			
			for (IMethodInfo info : methodInfos)
			{
				// Only infos flagged as constructors are kept.
				if (info.isConstructor())
					methods.add(getMethod(info));
			}
		}
		
		return methods == null ? 
				new MethodInfo[0] :
					methods.toArray(new Constructor[methods.size()]);
	}

	/**
	 * Returns a display string for the given typeName.
	 * With .NET classes, the internal name looks like "[[System.Int32,3\MDA\7faa7d53&7_ToDobjectReg,,,,]]"
	 */
	public static String getDisplayTypeName(String typeName) 
	{
		// typeName must not be null, since contains is called on it first.
		if(typeName.contains("[[") ) 
		{
			int endIndex = typeName.lastIndexOf("]]");
			if(endIndex != -1)
			{
				String dotNetName = typeName;
				// Any text after the last "]]", such as "[]", is cut off before parsing and added
				// back afterwards. For example, "[[X]][]" parses "[[X]]" and then adds "[]".
				if(endIndex + 2 != typeName.length()) //look for array init
				{
					dotNetName = typeName.substring(0, endIndex + 2);
				}
				IDataType desc = OTMUtil.parseDotNetTypeName(dotNetName); 
				if(desc != null) 
				{
					// If OTMUtil cannot parse the name, typeName is returned unchanged.
					typeName = desc.getABLName(true) + typeName.substring(endIndex + 2);
				}
			}
		}
		return typeName;
	}
}
