/*
 * Turns throwables and their cause chains into linked ErrorCode chains and back, and blurs
 * exception text when sensitive logging is off. analyzeException walks down getCause() up to a
 * depth limit. For each throwable it asks parseFirstLevelException for one ErrorCode and hangs
 * that result at the tail of the previous one's causedBy chain. parseFirstLevelException tries, in
 * order, the sensitive-type list, a code carried by an ErrorCoded exception, the service-loaded
 * parsers, and finally a generic code holding buildExceptionMessage's text. restoreException and
 * convertToWebErrorCode then work on the finished chain.
 */
package com.huawei.mateinfo.sdk.common.exception;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCoded;
import com.huawei.mateinfo.sdk.common.security.SecurityConfig;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import javax.naming.InsufficientResourcesException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

@CommonAPI
public abstract class ExceptionUtils
{

    /**
     * Loaded through MateInfoServiceLoader on the first get() and reused by every later call;
     * Guava's memoize makes that first load happen once, even across threads.
     */
    private static final Supplier<List<ExceptionParser>> EXCEPTION_PARSERS = Suppliers
            .memoize(() -> {return MateInfoServiceLoader.load(ExceptionParser.class).getAll();});

    /**
     * Number of throwables analyzeException codes, counting the first; it also ends the walk when
     * causes point back into the chain.
     */
    private static final int ERROR_ANALYZE_MAX_DEPTH = 10;

    /**
     * Single fake frame given to every exception restoreException builds, in place of the stack of
     * the code that rebuilt it.
     */
    private static final StackTraceElement[] MOCK_STACK;
    static
    {
        MOCK_STACK = new StackTraceElement[] {new StackTraceElement("mockClass", "mockMethod", "mockFile", 0)};
    }

    /**
     * The head is the code for t itself, and each causedBy link is one level further down the
     * cause chain, for at most ERROR_ANALYZE_MAX_DEPTH levels; a null t gives null.
     */
    public static ErrorCode getErrorCodeChain(Throwable t)
    {
        return analyzeException(t, 0, ERROR_ANALYZE_MAX_DEPTH, false);
    }

    /**
     * Codes only the deepest cause, so nothing from the exceptions above it is in the result.
     */
    public static ErrorCode getRootErrorCode(Throwable t)
    {
        return getTopErrorCode(getRootCause(t));
    }

    /**
     * With maxDepth 1 the cause is never analyzed: the nested call starts at depth 1 and returns
     * null at once. The result therefore keeps only a causedBy chain already carried inside an
     * ErrorCoded exception's own code.
     */
    public static ErrorCode getTopErrorCode(Throwable t)
    {
        return analyzeException(t, 0, 1, false);
    }

    /**
     * Each causedBy link becomes a nested cause, so the exception chain mirrors the ErrorCode
     * chain.
     */
    public static MateInfoRuntimeException buildException(ErrorCode errorCode)
    {
        return restoreException(errorCode);
    }

    /**
     * Returns the first node, searching from the top, whose code equals the given one; it returns
     * null when code is empty, when e is null, or when nothing in the chain matches.
     */
    public static ErrorCode lookupErrorCode(String code, Throwable e)
    {
        if (StringUtils.isEmpty(code) || (e == null))
        {
            return null;
        }

        ErrorCode fullErrorCodeObject = getErrorCodeChain(e);
        if (code.equals(fullErrorCodeObject.getCode()))
        {
            return fullErrorCodeObject;
        }

		ErrorCode causedBy = fullErrorCodeObject.getCausedBy();
        while (causedBy != null)
        {
            if (code.equals(causedBy.getCode()))
            {
                return causedBy;
            }
            causedBy = causedBy.getCausedBy();
        }
        return null;
    }

    /**
     * initCause can be called here because the ErrorCode-only constructor leaves the cause unset;
     * the recursion goes one level per causedBy link.
     */
    private static MateInfoRuntimeException restoreException(ErrorCode errorCode)
    {
        MateInfoRuntimeException ex = new MateInfoRuntimeException(errorCode);
        ex.setStackTrace(MOCK_STACK);
        if (null != errorCode.getCausedBy())
        {
            MateInfoRuntimeException causedBy = restoreException(errorCode.getCausedBy());
            ex.initCause(causedBy);
        }
        return ex;
    }

    private static ErrorCode analyzeException(final Throwable throwable, int currentDepth, int maxDepth, boolean security)
    {
        // 分析引起异常的原因上限，防止出现引用自身的异常。
        if (currentDepth++ >= maxDepth)
        {
            return null;
        }

        // 解析当前异常，得到errorCode
		ErrorCode errorCode = parseFirstLevelException(throwable);

        if (null != errorCode)
        {
        	// 如果该errorCode已经由其他errorCode引起，则将通过引起该异常的异常来分析其引起的原因。
        	// 但是存在引起异常的异常自己引起的异常的可能，避免此情况需要向后游历errorCode的causedBy。
            if (errorCode.getCausedBy() == null)
            {
                // Example: for A caused by B, the call at depth 0 codes A and the nested call at
                // depth 1 codes B and returns it here. A call at depth 10 would return null, so
                // with the limit of 10 at most ten throwables are coded.
                errorCode.setCausedBy(analyzeException(throwable.getCause(), currentDepth, maxDepth, security));
            }
            else
            {
                // Walks to the last node of the chain copied from an ErrorCoded exception, so that
                // chain stays in front and the codes for throwable.getCause() follow it.
                ErrorCode causedErrorCode = errorCode;
                while (causedErrorCode.getCausedBy() != null)
                {
                    causedErrorCode = causedErrorCode.getCausedBy();
                }
                causedErrorCode.setCausedBy(analyzeException(throwable.getCause(),
                                                             currentDepth,
                                                             maxDepth,
                                                             security));
            }
        }

        return errorCode;
    }

    /**
     * Order matters: the sensitive check runs first, so a listed type such as SQLException is
     * anonymized even if it implements ErrorCoded or a parser would match it.
     */
    private static ErrorCode parseFirstLevelException(Throwable throwable)
    {
        if (null == throwable)
        {
            return null;
        }

        if (isSensitiveException(throwable))
        {
            return getAnonymizeErrorCode();
        }

		// Builds a new ErrorCode from the exception's fields instead of returning the exception's
		// own object, so linking causes later does not change the exception's code.
		if ((throwable instanceof ErrorCoded)
				&& (null != ((ErrorCoded) throwable).getErrorCode())
				&& (StringUtils.isNotBlank(((ErrorCoded) throwable).getErrorCode().getCode())))
		{
			String source = ((ErrorCoded) throwable).getErrorCode().getSource();
			String code = ((ErrorCoded) throwable).getErrorCode().getCode();
			// Null or empty args become one empty string.
			String[] errorArgs = ArrayUtils.isNotEmpty(((ErrorCoded) throwable).getErrorCode().getArgs())
					? ((ErrorCoded) throwable).getErrorCode().getArgs()
					: new String[]{""};
			String message = ((ErrorCoded) throwable).getErrorCode().getMessage();
			String solution = ((ErrorCoded) throwable).getErrorCode().getSolution();

			ErrorCode errorCode = new ErrorCode(source, code, errorArgs);
			errorCode.setMessage(message);
			errorCode.setSolution(solution);
			// Copies the causedBy chain, so analyzeException appending at its tail leaves the
			// exception's own chain unchanged.
			errorCode.setCausedBy(SerializationUtils.clone(((ErrorCoded) throwable).getErrorCode().getCausedBy()));
			return errorCode;
		}

		// Parsers are tried in load order and the first whose isMatch accepts wins; its result is
		// returned as is, even when it is null.
		List<ExceptionParser> parsers = EXCEPTION_PARSERS.get();
		for (ExceptionParser parser : parsers)
		{
			if (parser.isMatch(throwable))
			{
				return parser.parse(throwable);
			}
		}

        // Only a MsgVisible throwable that reports true gets 01020000; every other throwable gets
        // 01020003, which convertToWebErrorCode later drops from the chain.
        String errorCodeValue = (isAllowedVisible(throwable)) ? "01020000" : "01020003";
        return new ErrorCode("ADC.COMM.SDK", errorCodeValue, new String[] {buildExceptionMessage(throwable)});
    }

    private static boolean isAllowedVisible(Throwable throwable)
	{
	    if (throwable instanceof MsgVisible)
	    {
	        MsgVisible exception = (MsgVisible) throwable;
	        return exception.isMsgVisible();
	    }
	    return false;
	}

    /**
     * Same code as the visible case but with no args, so no text from the throwable reaches the
     * code.
     */
    private static ErrorCode getAnonymizeErrorCode()
    {
        // 匿名化敏感异常
		return new ErrorCode("ADC.COMM.SDK", "01020000", new String[0]);
    }

    /**
     * Stops at a throwable whose cause is null or is itself; null input returns null.
     */
    public static Throwable getRootCause(Throwable throwable)
    {
        while ((null != throwable) && (null != throwable.getCause()) && (throwable != throwable.getCause()))
        {
            throwable = throwable.getCause();
        }

        return throwable;
    }

    /**
     * The body is empty, so passing an exception here has no effect.
     */
    public static void ignore(Throwable t)
    {
    }

    /**
     * t must not be null. With sensitive logging off, the text after the last dot of toString() is
     * blurred and the raw message is appended. For a java.io.IOException with message disk full,
     * toString() gives java.io.IOException: disk full, and the tail IOException: disk full blurs
     * to IOEx******. The result is IOEx******:disk full.
     */
    public static String buildExceptionMessage(Throwable t)
    {
        String fullMsg = t.toString();

        if (!SecurityConfig.getInstance().isAllowSensitiveLog())
        {
            StringBuilder sb = new StringBuilder();
			sb.append(blurStr(StringUtils.substring(fullMsg, fullMsg.lastIndexOf(".") + 1)))
					.append(":");
			sb.append(t.getMessage());
			return sb.toString();
        }
        return fullMsg;
    }
	
	/**
	 * Keeps the first 4 characters of a string longer than 5 and only the first character
	 * otherwise, then adds six asterisks; blank input comes back unchanged. Example: Abc gives
	 * A******.
	 */
	private static String blurStr(String s)
   {
        if(StringUtils.isBlank(s)){
            return s;
        }
		StringBuilder sb = new StringBuilder(10);
		if(s.length()>5){
            sb.append(s,0,4);
        }else{
            sb.append(s,0,1);
        }
        return sb.append("******").toString();
   }

    /**
     * Rethrows throwable as X when it is an instance of declaredType; otherwise returns normally.
     */
    public static <X extends Throwable> void throwIfInstanceOf(Throwable throwable, Class<X> declaredType) throws X
    {
        Throwables.throwIfInstanceOf(throwable, declaredType);
    }

    /**
     * Never returns. The return type lets callers write throw propagate(t), so the compiler sees
     * that branch end.
     */
    public static MateInfoRuntimeException propagate(Throwable t)
    {
        throw new MateInfoRuntimeException(t);
    }

    /**
     * isAssignableFrom makes subclasses of each listed type count as sensitive too.
     */
    private static boolean isSensitiveException(Throwable t)
    {
    	if (null == t)
        {
    		return false;
        }
		for (SensitiveException sensitiveException : SensitiveException.values())
		{
			if (sensitiveException.getExceptionType().isAssignableFrom(t.getClass()))
			{
				return true;
			}
		}
        return false;
    }

    /**
     * Drops every 01020003 node from the chain and relinks the rest, changing the kept nodes'
     * causedBy in place. Example: A(01020003) -> B -> C(01020003) -> D becomes B -> D.
     */
    public static ErrorCode convertToWebErrorCode(ErrorCode errorCode)
    {
        ErrorCode result = removeCommonErrorCode(errorCode);
        if (null != result)
        {
            result.setCausedBy(convertToWebErrorCode(result.getCausedBy()));
		}
		return result;
    }

    /**
     * Skips a leading run of 01020003 nodes and returns the first other node, or null at the end
     * of the chain; each node's code must be non-null for equals.
     */
    private static ErrorCode removeCommonErrorCode(ErrorCode errorCode)
    {
        if (errorCode == null)
        {
            return null;
        }

        if (errorCode.getCode().equals("01020003"))
        {
            return removeCommonErrorCode(errorCode.getCausedBy());
        }
        else
        {
            return errorCode;
        }
    }

    /**
     * Types whose details are never put into an ErrorCode; parseFirstLevelException maps them all
     * to the anonymized code.
     */
    private enum SensitiveException
	{
		FILE_NOT_FOUND_EXCEPTION(FileNotFoundException.class),
		JAR_EXCEPTION(JarException.class),
		MISSING_RESOURCE_EXCEPTION(MissingResourceException.class),
		CONCURRENT_MODIFICATION_EXCEPTION(ConcurrentModificationException.class),
		INSUFFICIENT_RESOURCES_EXCEPTION(InsufficientResourcesException.class),
		OUT_OF_MEMORY_ERROR(OutOfMemoryError.class),
		STACK_OVER_FLOW_ERROR(StackOverflowError.class),
		SQL_EXCEPTION(SQLException.class);

		private final Class<? extends Throwable> exceptionType;

		SensitiveException(Class<? extends  Throwable> exceptionType)
		{
			this.exceptionType = exceptionType;
		}

		public Class<? extends Throwable> getExceptionType()
		{
			return exceptionType;
		}
	}

}
