package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.XmlParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates XML request data; the all-parameter switch picks between a whitelist pass with
 * leftover checking and a plain per-name pass.
 */
public class XmlProcessValidate extends AbstractProcessValidate {
    /**
     * Custom validation object
     */
    private ValidateRuleBean validateObject;

    private PublicData publicData;

    private static final int RESULT_MAP_SIZE = 8;
    

    public XmlProcessValidate(ValidateRuleBean validateRuleBean,
        PublicData publicData) {
        validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Request parameter which in xml check
     * 
     * @param paramObject Http parameter 
     * @throws ParamValueValidateFailException Request check exception
     * @throws ParseRequestDataException ParseRequestDataException
     * @throws ValidateException ValidateException
     */
    @Override
    public void validatorParam(Parameter paramObject)
        throws ParamValueValidateFailException, ParseRequestDataException,
        ValidateException {
        XmlParameter xmlParameter = null;

        if (paramObject instanceof XmlParameter) {
            xmlParameter = (XmlParameter) paramObject;
        } else {
            throw new ValidateException(
                "The parameter type is not as expected.");
        }

        // Decides the whole path: with the switch on, leftover XML nodes are checked; otherwise
        // only configured names are looked up.
        if (isAllParamCheck(validateObject, configsBean.isXmlAllParamCheck())) {
            HashMap<String, ValidatorResult> resultMap = new HashMap<>(
                RESULT_MAP_SIZE);
            List<BasicParamConfigBean> noteList = null;
            //The whitelist allows users not to configure parameters.
            //If DefaultAllParameter is not allowed, an exception occurs.
            try {
                noteList = validateObject
                    .getParamList(publicData.getRequestParamSetName());
            } catch (ValidateException ex) {
                validateExceptionProcess(resultMap, ex);
            }
            //validate rule contains XMLEntityParamList
            validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()),
                publicData, LogUtils.isContainXmlEntity(xmlParameter.getXmlData()),
                    resultMap);
            Map<String, XMLParamNumberCheckBean> xmlNodeMap = xmlParameter.getAllParamInfo();
            // Without a parameter list both field validation and the leftover-node check are
            // skipped.
            if (noteList != null) {
                //Verify that all the parameters in the whitelist list: Pass Condition 1：The parameters requested in the whitelist are verified by the whitelist ;Pass condition 2: No whitelist parameters are passed check
                xmlParamValidator(noteList, xmlNodeMap, xmlParameter.getDocument(),
                        resultMap, publicData);
                //Input the leftover xmlParameter parameters and check if they are configured
                checkXmlParamNumber(validateObject, xmlNodeMap, xmlParameter.getDocument(),
                        noteList);
            }
        } else {
            // No need validate requestNum
            validateParamNoCheckNumber(xmlParameter);
        }
    }

    /**
     * Looks up each configured name directly in the XML, so unconfigured nodes are never reported.
     */
    private void validateParamNoCheckNumber(XmlParameter xmlParameter) 
        throws ValidateException, ParamValueValidateFailException,
        ParseRequestDataException {
        HashMap<String, ValidatorResult> resultMap = new HashMap<>(
            RESULT_MAP_SIZE);
        List<BasicParamConfigBean> xmlNoteList = null;
        //The whitelist allows users not to configure parameters.
        //If DefaultAllParameter is not allowed, an exception occurs.
        try {
            xmlNoteList = validateObject
                .getParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }
        //validate rule contains XMLEntityParamList
        validateXmlEntity(validateObject.getXMLEntityParamList(publicData.getRequestParamSetName()),
            publicData, LogUtils.isContainXmlEntity(xmlParameter.getXmlData()),
            resultMap);
        if (xmlNoteList != null) {
            for (BasicParamConfigBean basicParamConfigBean : xmlNoteList) {
                if (basicParamConfigBean instanceof ParameterConfigBean) {
                    ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                    boolean isRequire = parameterObject.isRequired();
                    String paramName = parameterObject.getName();
                    ErrorMessage error = new ErrorMessage(
                        parameterObject.getErrorKey(),
                        parameterObject.getErrorMessage());
                    // Each name is parsed again from the document; the result may be empty, which
                    // isNeedCheck handles by required flag.
                    List<String> paramValueList = xmlParameter
                        .parseXmlValue(paramName);

                    if (!isNeedCheck(isRequire, paramName, paramValueList, error,
                            resultMap)) {
                        continue;
                    }
                    validateParam(paramName, parameterObject, paramValueList,
                        publicData, resultMap);
                }
            }
        }
        
    }
}
