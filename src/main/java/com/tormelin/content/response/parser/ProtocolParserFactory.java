/*
 * Finds, builds and caches a protocol parser for each bean type by reflection. On a cache miss,
 * initParserForClass loads the class named prefix + simple name + "_Parser" from the elements
 * package and instantiates it. It wraps that instance twice, as a single parser and as an array
 * parser, and stores each wrapper in its own static map keyed by the bean type. createParser and
 * createArrayParser look in their map first, trigger initialization on a miss, then read the map
 * again.
 */
package com.tormelin.content.response.parser;

import com.tormelin.commonlib.utils.ExceptionLogger;

import java.util.Map;

public class ProtocolParserFactory {
	private final static String PARSER_CLASS_PREFIX = "com.tormelin.content.response.parser.elements.";
	private final static String PARSER_APPENDIX = "_Parser";
	
	@SuppressWarnings("unchecked")
	static Map<Class, ProtocolParser> parserMap = new CountLinkHashMap<>();
	@SuppressWarnings("unchecked")
	static Map<Class,  ProtocolArrayParser> arrayParserMap  = new CountLinkHashMap<>();

	public static synchronized <T> ProtocolArrayParser<T> getArrayData(Map<Class, ProtocolArrayParser> map, Class<T> type) {
		ProtocolArrayParser<T> p = map.get(type);
		if(p == null) {
			initParserForClass(type);
			return  map.get(type);
		} else {
			return p;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> ProtocolParser<T> getSingleData(Map<Class, ProtocolParser> map, Class<T> type) {
		ProtocolParser<T> p = map.get(type);
		if (p == null) {
			initParserForClass(type);
			return  map.get(type);
		} else {
			return p;
		}
	}
	
	@SuppressWarnings("unchecked")
	private static synchronized <T> void initParserForClass(Class<T> type) {
		// Only the simple name is used, so nested types lose their outer class: CardInfo becomes
		// "...elements.CardInfo_Parser" and Response_3708.ExtCardReward becomes
		// "...elements.ExtCardReward_Parser".
		String className = PARSER_CLASS_PREFIX + type.getSimpleName() + PARSER_APPENDIX;
		try {
			Class<?> clazz = Class.forName(className);
			ProtocolParser<T> parser = (ProtocolParser<T>) clazz.newInstance();
			ProtocolArrayParser<T> arrayParser = new ProtocolArrayParser<T>(parser);
			ProtocolSingleParser<T> singleParser = new ProtocolSingleParser<T>(parser);
			parserMap.put(type, singleParser);
			arrayParserMap.put(type, arrayParser);
		} catch (ClassNotFoundException e) {
			ExceptionLogger.log(e);
		} catch (InstantiationException e) {
			ExceptionLogger.log(e);
		} catch (IllegalAccessException e) {
			ExceptionLogger.log(e);
		}
		
		// Each caught reflection failure is only logged, leaving the map without an entry, so this
		// check turns any such failure into a RuntimeException naming the expected class; a
		// ClassCastException from the cast above is not caught and propagates directly.
		if(parserMap.get(type) == null) {
			throw new RuntimeException("缺少协议解析类:" + className);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> ProtocolArrayParser<T> createArrayParser(Class<T> clazz) {
		return getArrayData(arrayParserMap, clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> ProtocolParser<T> createParser(Class<T> clazz) {
		return getSingleData(parserMap, clazz);
	}
	
}
