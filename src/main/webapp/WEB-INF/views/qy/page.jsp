<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<body>
<ul>
<c:forEach items="${pager.content}" var="item">
	<li><a href="page?id=${item.id}">${item.title}</a> ${item.fromuser} ${item.dt}</li>
</c:forEach>
</ul>
</body>
</html>
