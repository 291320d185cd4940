/*
 * Wraps one XStream instance for converting objects to and from XML, set up so that listener
 * plumbing and the other listed fields are left out. The constructor builds the instance once
 * through createXStream. That method assembles a custom mapper chain in buildMapper, then
 * registers field omissions on the wildcard mapper inside that chain. fromXml and toXml both lock
 * on the shared instance, so concurrent callers run one at a time.
 */
package com.jalveria.mrw.pace.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.DefaultConverterLookup;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.core.util.ClassLoaderReference;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.ArrayMapper;
import com.thoughtworks.xstream.mapper.AttributeAliasingMapper;
import com.thoughtworks.xstream.mapper.AttributeMapper;
import com.thoughtworks.xstream.mapper.CachingMapper;
import com.thoughtworks.xstream.mapper.ClassAliasingMapper;
import com.thoughtworks.xstream.mapper.DefaultImplementationsMapper;
import com.thoughtworks.xstream.mapper.DefaultMapper;
import com.thoughtworks.xstream.mapper.DynamicProxyMapper;
import com.thoughtworks.xstream.mapper.ElementIgnoringMapper;
import com.thoughtworks.xstream.mapper.EnumMapper;
import com.thoughtworks.xstream.mapper.ImmutableTypesMapper;
import com.thoughtworks.xstream.mapper.ImplicitCollectionMapper;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.OuterClassMapper;

public class ObservableSafeXStream
{
	/**
	 * Created once per wrapper and shared by both conversion methods; subclasses can also reach
	 * it.
	 */
	protected final XStream xstream;

	public ObservableSafeXStream()
	{
		xstream = createXStream();
	}

	private XStream createXStream()
	{
		// The same class loader reference goes to both the XStream constructor and the
		// DefaultMapper, so class names in the XML resolve through one loader.
		ClassLoader reference = new ClassLoaderReference( new CompositeClassLoader() );

		ReflectionProvider reflectionProvider = JVM.newReflectionProvider();
		XStream xstream = new XStream( reflectionProvider, new XppDriver(), reference, buildMapper( reference, reflectionProvider ) );
		// ID_REFERENCES writes repeated or cyclic references as id references instead of writing
		// the object again.
		xstream.setMode( XStream.ID_REFERENCES );

		// The cast and the omitField calls below depend on buildMapper having put a
		// WildCardFieldAliasingMapper into the chain; the lookup searches the chain from the
		// outermost mapper inward.
		WildCardFieldAliasingMapper fieldAliasingMapper =
			(WildCardFieldAliasingMapper) xstream.getMapper().lookupMapperOfType( WildCardFieldAliasingMapper.class );

		fieldAliasingMapper.omitField( "~.*", "~ajc\\$.*" );

		// Each call repeats the first argument of the entry above with another field name or
		// pattern to omit, which keeps listener lists, change-support objects and the id field out
		// of the XML.
		fieldAliasingMapper.omitField( "~.*", "beanInfo" );
		fieldAliasingMapper.omitField( "~.*", "fieldName" );
		fieldAliasingMapper.omitField( "~.*", "propertyChangeListeners" );
		fieldAliasingMapper.omitField( "~.*", "~unmodifyable.*" );
		fieldAliasingMapper.omitField( "~.*", "~unmodifiable.*" );
		fieldAliasingMapper.omitField( "~.*", "propertyChangeSupport" );

		fieldAliasingMapper.omitField( "~.*", "uniqueId" );

		return xstream;
	}

	/**
	 * Builds the chain inside out: each mapper wraps the previous one, so the CachingMapper
	 * returned last is consulted first and delegates inward.
	 */
	private static Mapper buildMapper( ClassLoader classLoader, ReflectionProvider reflectionProvider )
	{
		Mapper mapper = new DefaultMapper( classLoader );
		mapper = new ClassAliasingMapper( mapper );
		mapper = new ElementIgnoringMapper( mapper );
		mapper = new WildCardFieldAliasingMapper( mapper );
		mapper = new AttributeAliasingMapper( mapper );

		ConverterLookup lookup = new DefaultConverterLookup();
		mapper = new AttributeMapper( mapper, lookup, reflectionProvider );
		mapper = new ImplicitCollectionMapper( mapper, reflectionProvider );
		mapper = new DynamicProxyMapper( mapper );
		// EnumMapper is added only when the running JVM reports Java 5 support.
		if ( JVM.is15() )
		{
			mapper = new EnumMapper( mapper );
		}
		mapper = new OuterClassMapper( mapper );
		mapper = new ArrayMapper( mapper );
		mapper = new DefaultImplementationsMapper( mapper );
		mapper = new ImmutableTypesMapper( mapper );
		mapper = new CachingMapper( mapper );
		return mapper;
	}

	/**
	 * Null or empty input returns null without calling XStream.
	 */
	public synchronized Object fromXml( String xmlString )
	{
		synchronized ( xstream )
		{
			if ( xmlString == null || xmlString.length() <= 0 )
			{
				return null;
			}
			return xstream.fromXML( xmlString );
		}
	}

	/**
	 * Locks the same instance as fromXml, so a serialization never overlaps a parse on this
	 * wrapper.
	 */
	public String toXml( Object object )
	{
		synchronized ( xstream )
		{
			return xstream.toXML( object );
		}
	}
}
