/*
 * Plain holder for one alarm log entry: its content, its creation time kept as a string, and the
 * name of the camera it came from.
 */
package object.p2pipcam.bean;

public class AlarmLogBean {
	private String content;
	private String createtime;
	private String camName;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCamName() {
		return camName;
	}

	public void setCamName(String camName) {
		this.camName = camName;
	}
}
