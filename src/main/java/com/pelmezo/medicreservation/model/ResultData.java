package com.pelmezo.medicreservation.model;

public class ResultData<T> {
	private ActionResult actionResult;
	private CommonData commonData;
    private T result;

 
    public CommonData getCommonData() {
        return commonData;
    }

    /**
	 * @return the result
	 */
	public T getResult() {
		return result;
	}

	/**
     * 方  法：设置 CommonData
     */
    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }

    /**
	 * @param result the result to set
	 */
	public void setResult(T result) {
		this.result = result;
	}

	/**
	 * @return the actionResult
	 */
	public ActionResult getActionResult() {
		return actionResult;
	}

	/**
	 * @param actionResult the actionResult to set
	 */
	public void setActionResult(ActionResult actionResult) {
		this.actionResult = actionResult;
	}
}
