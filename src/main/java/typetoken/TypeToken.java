package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Objects of this class represent a generic Java type, including its type arguments.
public class TypeToken<T>
{
	// The raw class of the represented type.
	final Class<? super T>		rawType;
	final Type					type;
	
	// The hash code for the type contained in this token.
	final int hash;

	
	// Creates a new TypeToken by capturing the type argument of an anonymous subclass. The
	// represented type is the first type argument of the direct superclass. If the superclass is
	// not parameterized, a RuntimeException is thrown.
	protected TypeToken()
	{
		// The type argument is read from getClass(), so only an anonymous or direct subclass that
		// names the type argument works here.
		this.type = captureSuperclassType(getClass());
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		// Cached once; type is final, so the hash never changes for this token.
		this.hash = this.type.hashCode();
	}
	
	// Creates a new TypeToken for the given class.
	public static <T> TypeToken<T> of(Class<T> type)
	{
		return new TypeToken<T>(type);
	}

	// Creates a new TypeToken for the given type.
	public static TypeToken<?> ofType(Type type)
	{
		return new TypeToken<>(type);
	}
	
	// If the superclass of the passed class is a parameterized type, the method returns its first
	// type argument, otherwise a RuntimeException is thrown.
	static Type captureSuperclassType(Class<?> subclass)
	{
		Type superclass = subclass.getGenericSuperclass();
		
		if (superclass instanceof Class<?>)
		{
			throw new RuntimeException("Missing type parameter.");
		}
		
		ParameterizedType parameterized = (ParameterizedType) superclass;
		
		// Only the first type argument is used. Canonicalizing keeps tokens from both constructors
		// comparable by equals and hash.
		return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}
	
	// Returns the raw type for the type this TypeToken represents.
	public final Class<? super T> getRawType()
	{
		return rawType;
	}
	
	// Returns the Type object for the data type this TypeToken represents.
	public final Type getType()
	{
		return type;
	}

	// Returns true if this TypeToken represents the same type as the given object.
	@Override
	public final boolean equals(Object o)
	{
		return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
	}

	// The hash code is the hash code of the type represented by this TypeToken.
	@Override
	public final int hashCode()
	{
		return hash;
	}

	// Returns a string representation of the type represented by this TypeToken.
	@Override
	public final String toString()
	{
		return $Gson$Types.typeToString(type);
	}

	// Creates a new TypeToken for the given type.
	TypeToken(Type type)
	{
		// A null type is rejected here, before canonicalization.
		this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		this.hash = this.type.hashCode();
	}
}
